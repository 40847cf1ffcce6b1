/*
 * Implements ContactSyncClient, which declares no methods; constructing it with a context, bus and
 * RestAdapter makes no request.
 */
package mellaria.mobi.ws.contact;

import android.content.Context;

import com.squareup.otto.Bus;

import retrofit.RestAdapter;

/**
 * Entity that provides contacts sync services against the PPL web service.
 */
public class ContactSyncClientRetrofit implements ContactSyncClient {

    public ContactSyncClientRetrofit(Context context, Bus bus, RestAdapter restAdapter) {
    }
}
