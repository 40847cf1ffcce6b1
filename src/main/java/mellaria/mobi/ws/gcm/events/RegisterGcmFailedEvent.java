/*
 * Carries a ClientFailure, which the ClientFailureEvent base stores and returns from getFailure,
 * adding no state of its own.
 */
package mellaria.mobi.ws.gcm.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

/**
 * Event for a failed GCM registration
 */
public class RegisterGcmFailedEvent extends ClientFailureEvent
{
    public RegisterGcmFailedEvent(ClientFailure failure)
    {
        super(failure);
    }
}
