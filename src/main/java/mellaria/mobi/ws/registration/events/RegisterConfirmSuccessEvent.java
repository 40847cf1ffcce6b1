package mellaria.mobi.ws.registration.events;

/**
 * Sent after a successful registration confirm
 *
 */
public class RegisterConfirmSuccessEvent {
}
