package mellaria.mobi.ws.registration.payloads;

/**
 * Payload to send to WS to confirm user registration through email (only contains the email)
 * The user id is in the "Path" of confirmAccount
 *
 */
public class RegisterFinalPayload {
    /**
     * Public field read when the body is built, so renaming it changes what is sent.
     */
    public String email;
}
