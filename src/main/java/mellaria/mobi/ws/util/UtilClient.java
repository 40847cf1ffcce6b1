package mellaria.mobi.ws.util;

public interface UtilClient {

    /**
     * Returns nothing; the shown implementation reports the outcome through bus events.
     */
    void determineCountryCode(String phoneNumber);
}
