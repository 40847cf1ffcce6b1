/*
 * Wraps a ClientFailure in its own ClientFailureEvent subtype and hands it unchanged to the
 * superclass constructor.
 */
package mellaria.mobi.ws.user.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class DeleteAccountFailedEvent extends ClientFailureEvent {

    public DeleteAccountFailedEvent(ClientFailure failure) {
        super(failure);
    }

}
