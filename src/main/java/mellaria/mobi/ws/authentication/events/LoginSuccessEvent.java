/*
 * Posted after every login success, including ones that reuse the cached session; it carries no
 * data.
 */
package mellaria.mobi.ws.authentication.events;

/**
 * Authentication succeeded event.
 */
public class LoginSuccessEvent {

    public LoginSuccessEvent() {
    }
}
