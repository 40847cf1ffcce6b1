/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding no state.
 */
package mellaria.mobi.ws.device.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class UpdatePhoneNumberReSendPassCodeFailedEvent extends ClientFailureEvent
{
    public UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
