package mellaria.mobi.ws.registration;

/**
 *
 * Implementation of the {@link RegistrationClient}. Holds the email registration client for reuse.
 */
public class RegistrationClientGoogle implements RegistrationClient {
    RegistrationClientMellaRia mellaRiaClient;

    /**
     * Takes an existing email client so that it can be reused rather than built a second time.
     */
    public RegistrationClientGoogle(RegistrationClientMellaRia mellaRiaClient) {
        this.mellaRiaClient = mellaRiaClient;
    }

    @Override
    public void registerUser(String email, String password) {

    }

    @Override
    public void confirmAccount(String email) {

    }
}
