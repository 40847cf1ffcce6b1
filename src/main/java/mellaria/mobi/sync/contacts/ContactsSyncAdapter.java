/*
 * Runs one contact sync per call, picked in fixed order: full, then deltas-full, then deltas, else
 * a delayed retry, else nothing. authenticateBeforeSync sets a "doing" flag for the chosen kind
 * and checks that no other service may modify contacts. It then logs in, and the login success
 * callback starts the actual work through ContactsSyncV2. Each failure path shown clears the flag
 * it set. On success paths this class leaves the flag set. The cancel flag is reset at the start
 * of each run.
 */
package mellaria.mobi.sync.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.base.BaseSyncAdapter;
import mellaria.mobi.model.SyncType;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.v2.SyncTypeV2;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.CommonCallback;
import mellaria.mobi.ws.SyncV2Client;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Performs synchronizations of the contacts with the server.
 */
public class ContactsSyncAdapter extends BaseSyncAdapter {
	//	Constants.
	private static final String TAG = "[SYNC][CONTACTS][ADAPTER]";

	//	Dependency injection of required objects.

	@Inject
	protected Bus bus;
	/**
	 * For login.
	 */
	@Inject
	protected AuthenticationClient authenticationClient;
	@Inject
	protected ContactRepository contactRepository;
	@Inject
	protected ContactSyncRepository contactSyncRepository;
	@Inject
	protected SyncV2Client<Contact> contactSyncV2Client;

	protected ContentResolver mContentResolver;
	/**
	 * Set by onSyncCanceled and reset by onPerformSync. Only performFullSync reads it, after login
	 * succeeds, so a cancel stops a full sync, while delta syncs run regardless.
	 */
	private boolean isSyncCancelled = false;

	public ContactsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
	}

	public ContactsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// Cleared so that a cancel from an earlier run does not block this one.
		isSyncCancelled = false;
		try {
			Logs.info(TAG, "[onPerformSync]");

			// If a full sync is possible, then do it now!
			if (ContactSyncUtils.canSyncFull(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncFull");
				authenticateBeforeSync(SyncType.SYNC_FULL);
			}


			else if (ContactSyncUtils.canSyncDeltasFull(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
			}


			else if (ContactSyncUtils.canSyncDeltas(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS);
			}


			// Maybe our last sync was delayed.
			// Let's check if we could try it again.
			else if (ContactSyncUtils.shouldDelaySync(getContext())) {
				// Reached only when no sync kind is allowed. It reschedules with escalation when
				// shouldDelaySync agrees; otherwise the run gives up.
				ContactSyncUtils.delaySyncWithEscalation(getContext());
			} else {
				Logs.warn(TAG, "[onPerformSync] sync gave up");
			}
		} catch (Exception e) {
			Logs.error(TAG, "[onPerformSync] Failed - Exception.");
			// Reset the sync doing flags.
			ContactSyncUtils.setSyncFullDoing(getContext(), false);
			ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
			ExceptionsHandler.handle(e);
		}
	}

	@Override
	public void onSyncCanceled() {
		isSyncCancelled = true;
	}

	private void cleanContacts()
	{
		Logs.debug("[cleanContacts]");

		// Empties both local repositories, then posts ContactsClearEvent so bus subscribers can
		// react. It is called only before a deltas-full GET.
		contactRepository.empty();
		contactSyncRepository.empty();
		bus.post(new ContactsClearEvent());
	}

	private void linkContacts(Context context) {
		Logs.info(TAG, "[linkContacts]");

		String userId = SharedPrefs.getString(context, Prefs.USER_ID);

		Logs.debug(TAG, "[linkContacts] Linking all contacts to UserID: " + userId);

		// Hands the user id stored in prefs to the repository before a full SEND.
		contactRepository.setUserId(userId);
	}

	private void authenticateBeforeSync(final SyncType syncType) {

		// SYNC_FULL uses the full flag. SYNC_DELTAS_FULL and SYNC_DELTAS share the deltas flag,
		// and every later clear uses the same split.
		if (syncType == SyncType.SYNC_FULL) {
			ContactSyncUtils.setSyncFullDoing(getContext(), true);
		} else {
			ContactSyncUtils.setSyncDeltasDoing(getContext(), true);
		}

		// When this returns false, the flag just set is cleared and the sync is delayed instead of
		// run.
		boolean canSync = ContactSyncUtils.canModifyContacts(getContext(), false, false, false);

		if (!canSync) {
			if (syncType == SyncType.SYNC_FULL) {
				ContactSyncUtils.setSyncFullDoing(getContext(), false);
			} else {
				ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
			}
			Logs.warn(TAG, "[authenticateBeforeSync] A service that can potentially modify contacts is currently running. Delaying sync.");
			ContactSyncUtils.delaySync(getContext());
		} else {
			// No sync work happens until login reports success. Failures only clear the flag and
			// may delay.
			authenticationClient.login(new CommonCallback(getContext(), new Callback<AuthenticationSession>() {
				@Override
				public void success(AuthenticationSession authenticationSession, Response response) {
					Logs.info(TAG, "[authenticateBeforeSync][AuthClient][Callback][success]");

					if (syncType == SyncType.SYNC_FULL) {
						performFullSync();
					} else {
						// Passes the type on so performDeltasSync can choose between a
						// wipe-and-GET and a plain DELTA.
						performDeltasSync(syncType);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					Logs.error(TAG, "[authenticateBeforeSync][AuthClient][Callback][failure]");

					if (syncType == SyncType.SYNC_FULL) {
						ContactSyncUtils.setSyncFullDoing(getContext(), false);
					} else {
						ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
					}
					// Retry later only for retryable failures other than unauthorized.
					ClientFailure clientFailure = ClientFailure.retrofit(getContext(), retrofitError);
					// A retryable UNAUTHORIZED failure is not delayed. A retryable failure of any
					// other type calls delaySync. A non-retryable failure simply ends the run.
					if (clientFailure.getType() != ClientFailure.Type.UNAUTHORIZED && clientFailure.isRetryable()) {
						ContactSyncUtils.delaySync(getContext());
					}
				}
			}));
		}
	}

	private void performFullSync() {
		Logs.info(TAG, "[performFullSync]");

		// Checked after login returns, so a cancel that arrives during login is still honoured.
		if (isSyncCancelled) {
			Logs.debug(TAG, "[performFullSync] Sync was cancelled.");
			ContactSyncUtils.setSyncFullDoing(getContext(), false);
		} else {
			try {
				linkContacts(getContext());

				ContactsSyncV2 sync = new ContactsSyncV2(getContext(), bus, contactRepository, contactSyncV2Client);
				Logs.info(TAG, "[performFullSync] Setting CONTACT_SYNC_V2_LAST_TIME to 0");
				// Only this timestamp is zeroed before SEND. Unlike the deltas-full path,
				// CONTACTS_SYNC_LAST_UPDATED and the server-time pref keep their values.
				SharedPrefs.editLong(getContext(), Prefs.CONTACT_SYNC_V2_LAST_TIME, 0L);
				sync.sync(SyncTypeV2.SEND);
			} catch (Exception e) {
				// Only the full flag is cleared here, matching the one set for SYNC_FULL.
				ContactSyncUtils.setSyncFullDoing(getContext(), false);
				ExceptionsHandler.handle(e);
			}
		}
	}

	private void performDeltasSync(SyncType syncType) {

		Logs.info(TAG, "[performDeltasSync]");

		try {
			ContactsSyncV2 sync = new ContactsSyncV2(getContext(), bus, contactRepository, contactSyncV2Client);

			if (syncType == SyncType.SYNC_DELTAS_FULL) {
				// The wipe comes before the timestamp resets and the GET, so fetched contacts go
				// into empty repositories.
				cleanContacts();
				// Ask for all the previous contacts from syncv2.
				SharedPrefs.editString(getContext(), Prefs.CONTACTS_SYNC_LAST_UPDATED, null);
				Logs.info(TAG, "[performDeltasSync] Setting CONTACT_SYNC_V2_LAST_TIME to 0");
				SharedPrefs.editLong(getContext(), Prefs.CONTACT_SYNC_V2_LAST_TIME, 0L);
				// A full fetch asks the server from its start, also on a device that synced before.
				SharedPrefs.editLong(getContext(), Prefs.CONTACT_SYNC_V2_LAST_TIME_SERVER_TIME, 0L);
				sync.sync(SyncTypeV2.GET);
			} else {
				// A plain DELTA keeps all stored timestamps and local data.
				sync.sync(SyncTypeV2.DELTA);
			}
		} catch (Exception e) {
			// Covers both SYNC_DELTAS_FULL and SYNC_DELTAS, since both set the deltas flag.
			ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
			ExceptionsHandler.handle(e);
		}
	}
}
