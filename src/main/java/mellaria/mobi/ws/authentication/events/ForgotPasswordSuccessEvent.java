/*
 * Carries, unchangeably, the email address a forgot-password request succeeded for.
 */
package mellaria.mobi.ws.authentication.events;

public class ForgotPasswordSuccessEvent {
    public final String email;

    public ForgotPasswordSuccessEvent(String email) {
        this.email = email;
    }
}
