/*
 * Marker type with no fields; its class alone tells receivers what happened.
 */
package mellaria.mobi.ws.device.events;

public class NotifyGcmIdSuccessEvent
{
    public NotifyGcmIdSuccessEvent()
    {
        // No payload
    }
}
