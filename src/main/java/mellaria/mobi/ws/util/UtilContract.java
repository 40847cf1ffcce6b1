/*
 * Declares one Retrofit endpoint that places the phone number in the URL path and delivers the
 * parsed response through the callback.
 */
package mellaria.mobi.ws.util;

import mellaria.mobi.ws.util.payloads.CountryIsoCodeResponsePayload;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface UtilContract {

    //  Determine Country by Phone Number
    @GET("/numbers/{phoneNumber}/country")
    void determineCountryIsoCode(@Path("phoneNumber") String phoneNumber, Callback<CountryIsoCodeResponsePayload> callback);

}
