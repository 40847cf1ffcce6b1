package mellaria.mobi.ws.registration.events;

/**
 * Sent after a successful registration
 *
 */
public class RegisterUserSuccessEvent {
}
