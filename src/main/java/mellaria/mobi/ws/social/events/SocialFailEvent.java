/*
 * Bus event posted when either the login or the invite request fails, carrying the ClientFailure.
 */
package mellaria.mobi.ws.social.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class SocialFailEvent extends ClientFailureEvent {
    public SocialFailEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
