package mellaria.mobi.ws.authentication.events;

public class ForgotPasswordFailedEvent {
    private int statusCode;
    private String responseBody;
    private Throwable error;

    public ForgotPasswordFailedEvent(int statusCode, String eventString, Throwable error) {
        this.statusCode = statusCode;
        this.responseBody = eventString;
        this.error = error;
    }
}
