/*
 * Marker type with no fields; its class alone tells receivers what happened.
 */
package mellaria.mobi.ws.device.events;

public class SetAsPrimarySuccessEvent
{
    public SetAsPrimarySuccessEvent()
    {
        // No payload
    }
}
