package mellaria.mobi.ws.registration;

/**
 * Interface contract (API) for interacting with the registration client
 */
public interface RegistrationClient {
    /**
     * No return value. RegistrationClientMellaRia reports each outcome by posting an event on
     * the bus.
     */
    void registerUser(String email, String password);
    void confirmAccount(String email);
}
