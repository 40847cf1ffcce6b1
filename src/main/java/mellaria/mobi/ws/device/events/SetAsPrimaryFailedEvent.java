/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure.
 */
package mellaria.mobi.ws.device.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class SetAsPrimaryFailedEvent extends ClientFailureEvent
{
    public SetAsPrimaryFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
