/*
 * Two requests with no callback and no return value for the caller.
 */
package mellaria.mobi.ws.cem;

/**
 * Asks the server to send the customer engagement emails.
 */
public interface CEMClient {

    void sendEmailFirstTimeAppOpenedByUser();

    void sendEmailRegistrationIncomplete();
}
