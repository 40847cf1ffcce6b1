package mellaria.mobi.ws.registration.payloads;

/**
 * Payload to send to WS to register user through email (contains the email and password)
 */
public class RegisterUserPayload {
    /**
     * Both fields are set from arguments already checked to be non-empty before sending.
     */
    public String email;
    public String password;
}
