/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure.
 */
package mellaria.mobi.ws.device.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class NotifyGcmIdFailedEvent extends ClientFailureEvent
{
    public NotifyGcmIdFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
