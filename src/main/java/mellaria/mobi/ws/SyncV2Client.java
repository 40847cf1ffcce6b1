/*
 * Asynchronous sync operations for one ISyncable type: fetching changes, sending a payload whole
 * or page by page, and deleting all, with results delivered through callbacks.
 */
package mellaria.mobi.ws;

import mellaria.mobi.model.sync.ISyncable;
import mellaria.mobi.model.sync.SyncPayload;

import retrofit.Callback;

/**
 * Sync web-service client.
 */
public interface SyncV2Client<T extends ISyncable> {
    void get(
        long since,
        String lastId,
        int take,
        Callback<SyncPayload<T>> callback);

    void send(
        SyncPayload<T> payload,
        Callback<Long> callback);

    void sendPage(
        int currentPage,
        int totalPages,
        SyncPayload<T> payload,
        Callback<Long> callback);

    void deleteAll(
        Callback<Long> callback);
}
