/*
 * Contract for reporting an incoming call, given its from and display values.
 */
package mellaria.mobi.ws.telephony;

public interface TelephonyClient {

    void notifyIncomingCall(String from, String display);
}
