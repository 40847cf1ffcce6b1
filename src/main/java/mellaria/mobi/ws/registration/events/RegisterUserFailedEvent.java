/*
 * Bus event that carries the ClientFailure from a failed user registration;
 * RegistrationClientMellaRia posts it.
 */
package mellaria.mobi.ws.registration.events;

import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.events.ClientFailureEvent;

/**
 * Sent after a failed registration
 *
 */
public class RegisterUserFailedEvent extends ClientFailureEvent {
    public RegisterUserFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
