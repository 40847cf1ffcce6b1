/*
 * Stores pending SmsSync operations in the shared SmsSyncDB instance, finding rows by smsId on
 * every write. insert merges a new operation into an existing row for the same smsId instead of
 * adding a second one, and update only changes rows that already exist.
 */
package mellaria.mobi.model.sms.repositories;

import android.content.Context;

import java.util.List;

import mellaria.mobi.model.sms.SmsSync;
import mellaria.mobi.repositories.db.SmsSyncDB;
import mellaria.mobi.utils.Logs;

/**
 * This class is a proxy for the SmsSync operations
 * It redirects queries to the internal database and provide some basic
 * stringification operations on the data.
 */
public class SmsSyncRepositoryDB implements SmsSyncRepository {

    SmsSyncDB dataSource = null;

    public SmsSyncRepositoryDB(Context context) {
        this.dataSource = SmsSyncDB.getInstance(context);
    }

	@Override
	public SmsSync get(String id) {
		return this.dataSource.get(id);
	}

	@Override
	public List<SmsSync> getAll() {
		return this.dataSource.getAll();
	}

    @Override
    public void update(SmsSync smsSync) {
        // Unlike SmsRepositoryDB.update, a missing row is not inserted; the call only logs a
        // warning and leaves the store unchanged.
        if (this.dataSource.exists("smsId", smsSync.smsId)) {
            this.dataSource.update(smsSync, "smsId", smsSync.smsId);
        } else {
            Logs.warn("[REPOSITORY][SMS_SYNC][UPDATE] failed (row doesn't already exists).");
        }
    }

    @Override
    public void insert(SmsSync smsSync) {
        if (!this.dataSource.exists("smsId", smsSync.smsId)) {
            this.dataSource.insert(smsSync);
        } else {
            // Merge rules for a second operation on the same smsId: a DELETE after a CREATE
            // removes the pending row, leaving nothing for that message. A DELETE after any other
            // action rewrites that row's action to DELETE. A repeated CREATE or UPDATE is dropped
            // with a warning, and the older row stays as it was.
            if (smsSync.action == SmsSync.Action.DELETE) {
                SmsSync existingSmsSync = this.dataSource.get("smsId", smsSync.smsId);
                if (null != existingSmsSync) {
                    if (SmsSync.Action.CREATE == existingSmsSync.action) {
                        Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] DELETE: Row already exists with CREATE; deleting sync row. smsSyncId " + smsSync.smsId);
                        this.dataSource.delete("smsId", smsSync.smsId);
                    } else {
                        Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] DELETE: Row already exists with UPDATE. Replacing UPDATE with DELETE. smsSyncId " + smsSync.smsId);
                        existingSmsSync.action = SmsSync.Action.DELETE;
                        this.dataSource.update(existingSmsSync, "smsId", smsSync.smsId);
                    }
                }
            } else {
                Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] failed (row already exists); smsSyncId " + smsSync.smsId + ", action: " + smsSync.action.toString());
            }
        }
    }

    @Override
	public void delete(SmsSync smsSync) {
        Logs.info("[REPOSITORY][SMS_SYNC][DELETE] delete()");
        this.dataSource.delete("smsId", smsSync.smsId);
	}

    @Override
    public void empty() {
        this.dataSource.empty();
    }

}
