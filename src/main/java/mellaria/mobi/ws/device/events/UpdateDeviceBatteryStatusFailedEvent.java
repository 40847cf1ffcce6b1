/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding nothing.
 */
package mellaria.mobi.ws.device.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

public class UpdateDeviceBatteryStatusFailedEvent extends ClientFailureEvent
{
    public UpdateDeviceBatteryStatusFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
