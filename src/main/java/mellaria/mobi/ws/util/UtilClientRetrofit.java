/*
 * Looks up a phone number's country ISO code through a Retrofit proxy and reports the outcome
 * asynchronously on an Otto bus rather than through a return value. The constructor builds the
 * proxy, and determineCountryCode sends the request with its callback wrapped in CommonCallback.
 * On success the code is stored in shared preferences and then posted in a success event. On
 * failure the RetrofitError becomes a ClientFailure that is posted in a failed event.
 */
package mellaria.mobi.ws.util;

import android.content.Context;

import com.squareup.otto.Bus;

import mellaria.mobi.Prefs;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeFailedEvent;
import mellaria.mobi.ws.util.events.GetCountryIsoCodeSuccessEvent;
import mellaria.mobi.ws.util.payloads.CountryIsoCodeResponsePayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UtilClientRetrofit implements UtilClient {

  private static final String TAG = "[WS][UTIL]";

  private Context context;

  private Bus bus;

  private UtilContract client;

  public UtilClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
    this.context = context;
    this.bus = bus;
    // restAdapter.create returns an object implementing UtilContract, so each call on client
    // becomes an HTTP request.
    this.client = restAdapter.create(UtilContract.class);
  }

  @Override public void determineCountryCode(String phoneNumber) {
    SharedPrefs.getString(context, Prefs.DEVICE_TYPE);

    this.client.determineCountryIsoCode(phoneNumber,
        new CommonCallback<>(context, new Callback<CountryIsoCodeResponsePayload>() {
          @Override
          public void success(CountryIsoCodeResponsePayload countryIsoCodeResponsePayload,
              Response response) {
            Logs.info("Country Code Response: " + countryIsoCodeResponsePayload.countryCode);
            // The code is saved before the event is posted, so a subscriber that handles the event
            // can already read it back from preferences.
            SharedPrefs.editString(context, Prefs.USER_COUNTRY_ISO_CODE, countryIsoCodeResponsePayload.countryCode);
            bus.post(new GetCountryIsoCodeSuccessEvent(countryIsoCodeResponsePayload.countryCode));
          }

          @Override public void failure(RetrofitError error) {
            Logs.error(
                "Country ISO Code request failure : " + error.getMessage() + " on " + error
                    .getUrl());
            // ClientFailure.retrofit turns the raw RetrofitError into the ClientFailure type that
            // ClientFailureEvent subclasses carry.
            bus.post(new GetCountryIsoCodeFailedEvent(ClientFailure.retrofit(context, error)));
          }
        }));
  }


}
