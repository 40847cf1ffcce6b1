/*
 * Event carrying one email string, set in the constructor and only read back through getEmail; the
 * value may be null.
 */
package mellaria.mobi.views.signup.events;

public class SSOGoogleResultEvent {
    private String email = null;

    public SSOGoogleResultEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
