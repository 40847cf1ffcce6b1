/*
 * Carries the status code, response body and error of a failed forgot-password attempt; the fields
 * are set only through the constructor.
 */
package mellaria.mobi.ws.authentication.events;

public class ForgotPasswordFailedEvent {
    private int statusCode;
    private String responseBody;
    private Throwable error;

    public ForgotPasswordFailedEvent(int statusCode, String responseBody, Throwable error) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.error = error;
    }
}
