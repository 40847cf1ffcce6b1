/*
 * Holds the login response fields that the authentication client hands to APIUtils for saving.
 */
package mellaria.mobi.ws.authentication.payloads;

public class AuthenticationSession {
    public String userId;
    public String authorizationToken;
    public String authorizationLength;
    public String deviceId;
}
