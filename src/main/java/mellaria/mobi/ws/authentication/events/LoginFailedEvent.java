/*
 * Posted on the bus by the authentication client, carrying the ClientFailure built from a Retrofit
 * error.
 */
package mellaria.mobi.ws.authentication.events;

import mellaria.mobi.ws.ClientFailure;

/**
 * Authentication failed event.
 */
public class LoginFailedEvent {
    public ClientFailure failure;

    public LoginFailedEvent(ClientFailure failure) {
        this.failure = failure;
    }
}
