package mellaria.mobi.ws.gcm.events;

/**
 * Event for a successful GCM registration
 */
public class RegisterGcmSuccessEvent
{
    /**
     * Subscribers act on the event type alone; nothing else is carried.
     */
    public RegisterGcmSuccessEvent()
    {
        // No Payload
    }
}
