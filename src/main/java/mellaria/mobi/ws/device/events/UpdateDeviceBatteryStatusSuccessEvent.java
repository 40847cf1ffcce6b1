/*
 * Marker type with no fields; its class alone tells receivers what happened.
 */
package mellaria.mobi.ws.device.events;

public class UpdateDeviceBatteryStatusSuccessEvent
{
    public UpdateDeviceBatteryStatusSuccessEvent()
    {
        // No payload
    }
}
