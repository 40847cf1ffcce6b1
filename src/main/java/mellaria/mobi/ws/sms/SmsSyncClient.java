package mellaria.mobi.ws.sms;

import java.util.List;

import mellaria.mobi.model.sms.SmsSync;
import mellaria.mobi.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;

/**
 * Interface contract (API) for syncing SMS with PPL-Connect
 *
 */
public interface SmsSyncClient {
    /**
     * syncFull sends only the rows. syncDeltas also sends the stored last-updated mark and device
     * headers.
     */
    void syncFull(List<SmsSync> smsList, Callback<SmsSyncPayload> callback);
    void syncDeltas(List<SmsSync> smsList, Callback<SmsSyncPayload> callback);
}
