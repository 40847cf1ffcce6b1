/*
 * Bus event posted when either the login or the incoming-call notification fails, wrapping the
 * ClientFailure.
 */
package mellaria.mobi.ws.telephony.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class NotifyIncomingCallFailedEvent extends ClientFailureEvent {
    public NotifyIncomingCallFailedEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
