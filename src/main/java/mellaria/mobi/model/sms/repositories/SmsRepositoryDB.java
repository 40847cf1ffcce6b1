/*
 * Implements SmsRepository by forwarding most calls to the shared SmsDB instance obtained from the
 * context. Writes add bookkeeping: insert replaces any row with the same id, update falls back to
 * insert when no row exists, and both delete methods record the removed id in a list kept by
 * SyncUtils under Prefs.SMS_SYNC_V2_DELETES. getSince returns rows whose version is above a
 * timestamp, so together with that deletes list it yields the changes made after that timestamp.
 */
package mellaria.mobi.model.sms.repositories;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.repositories.db.SmsDB;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.Logs;

/**
 * This class is a proxy for the Sms operations
 * It redirects queries to the internal database and provide some basic
 * stringification operations on the data.
 */
public class SmsRepositoryDB implements SmsRepository {
    private static final String TAG = "[SmsRepositoryDB]";

    /**
     * Kept for the SyncUtils calls that read and write the deletes list.
     */
    Context context;
    SmsDB dataSource = null;

    public SmsRepositoryDB(final Context context) {
        this.context = context;
        dataSource = SmsDB.getInstance(context);
    }

    @Override
    public Sms get(String id) {
        return this.dataSource.get(id);
    }

    @Override
    public Sms getFromNativeId(String nativeId) {
        return this.dataSource.getFromNativeId(nativeId);
    }

    @Override
    public void setUserId(String userId) {
        this.dataSource.setUserId(userId);
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.dataSource.setDeviceId(deviceId);
    }

    @Override
    public List<Sms> getThreads() {
        return this.dataSource.getFirstSmsesOfThreads();
    }

    @Override
    public List<Sms> getThreadByContactId(String id) {
        return this.dataSource.getThreadByContactId(id);
    }

    @Override
    public List<Sms> getThreadByPhoneNumber(String phoneNumber) {
        return this.dataSource.getThreadByPhoneNumber(phoneNumber);
    }

    @Override
    public List<Sms> getUnreadsInternal() {
        return this.dataSource.getUnreadInternal();
    }

    @Override
    public List<Sms> getUnreads() {
        return this.dataSource.getUnreads();
    }

    @Override
    public List<Sms> getAll() {
        return this.dataSource.getAll();
    }

    /**
     * Inserts or replaces a sms
     *
     * @param sms to be saved locally
     */
    @Override
    public void insert(Sms sms) {
        // Removing any row with the same id first turns the insert into a replacement, so
        // afterwards the stored row matches the given sms.
        if (dataSource.exists("id", sms.id)) {
            dataSource.delete(sms.id);
        }
        this.dataSource.insert(sms);
    }

    @Override
    public void update(Sms sms) {
        if (this.dataSource.exists("id", sms.id)) {
            this.dataSource.update(sms, sms.id);
        } else {
            Logs.debug("[SMS][REPOSITORY][UPDATE] Sms doesn't exists, inserting it");
            Logs.debug(sms.toString());
            insert(sms);
        }
    }

    @Override
    public void delete(Sms sms) {
        this.dataSource.delete(sms.id);

        // The id is appended to the stored deletes list as load, add, save. Nothing here checks
        // for duplicates, so deleting the same id twice adds it twice.
        List<String> deletedSmsSyncIds = getSyncDeletes();
        deletedSmsSyncIds.add(sms.id);
        saveSyncDeletes(deletedSmsSyncIds);
    }

    @Override
    public void deleteById(String smsId) {
        this.dataSource.delete(smsId);

        List<String> deletedSmsSyncIds = getSyncDeletes();
        deletedSmsSyncIds.add(smsId);
        saveSyncDeletes(deletedSmsSyncIds);
    }

    @Override
    public void empty() {
        Logs.debug("[SMS][REPOSITORY] empty()");
        this.dataSource.empty();
    }

    // SYNC
    @Override
    public List<Sms> getSince(long timestamp) {
        // The comparison is strictly greater than: with timestamp 100, rows with version 101 and
        // up are returned but a row with version 100 is not.
        List<Sms> result = dataSource.getGreaterThan("version", timestamp);
        Logs.debug(TAG, "[getSince] timestamp: " + timestamp + ", result.size(): " + result.size());
        return result;
    }

    @Override
    public List<String> getSyncDeletes() {
        // All three deletes-list methods use the same Prefs.SMS_SYNC_V2_DELETES key, so ids saved
        // by delete() and deleteById() are the ones returned here and later removed by
        // removeSyncDeletes.
        return SyncUtils.getSyncDeletes(context, Prefs.SMS_SYNC_V2_DELETES);
    }

    @Override
    public void removeSyncDeletes(Collection<String> deleteSyncIds) {
        SyncUtils.removeSyncDeletes(context, Prefs.SMS_SYNC_V2_DELETES, deleteSyncIds);
    }

    @Override
    public void saveSyncDeletes(List<String> deleteSyncIds) {
        SyncUtils.saveSyncDeletes(context, Prefs.SMS_SYNC_V2_DELETES, deleteSyncIds);
    }
}
