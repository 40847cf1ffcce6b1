/*
 * Declares the device operations: changing the phone number, resending and confirming its
 * passcode, registering a push id, marking the device primary and reporting battery status.
 * Overloads that take a Callback<Response> let the caller receive the outcome directly.
 */
package mellaria.mobi.ws.device;

import retrofit.Callback;
import retrofit.client.Response;

public interface DeviceClient {

    public void updatePhoneNumber(String phoneNumber, String countryISOCode);
    public void resendPassCode();
    public void confirmPhoneNumber(String passCode);
    public void notifyGcmId(String gcmId);
    public void notifyGcmId(String gcmId, Callback<Response> callback);
    public void setAsPrimary();
    public void setAsPrimary(Callback<Response> callback);
    public void updateDeviceBatteryStatus(int status, Callback<Response> callback);

}
