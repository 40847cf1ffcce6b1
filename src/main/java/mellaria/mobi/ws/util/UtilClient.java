package mellaria.mobi.ws.util;

public interface UtilClient {

    /**
     * Returns nothing; UtilClientRetrofit reports the outcome through bus events.
     */
    void determineCountryCode(String phoneNumber);
}
