package mellaria.mobi.sync.messages;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.base.BaseContentObserver;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.SmsBatch;
import mellaria.mobi.model.sms.repositories.SmsBatchRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.model.sms.repositories.SmsSyncRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.sync.utils.SmsSyncUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;

/**
 * A content observer that track when a message is added to the device. In this case, will check
 * if it is an sms created by us or a received text, and sync it. Requires android.permission.READ_SMS
 * permission.
 */
public class MessagesContentObserver extends BaseContentObserver {

    //Constants
    public static final int NB_LEAST_SMS_TO_CHECK = 20;

    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected SmsSyncRepository smsSyncRepository;
    @Inject
    protected SmsBatchRepository smsBatchRepository;

    private Context context;

    // Singleton
    private static MessagesContentObserver instance = null;
    /**
     * Only the first caller's context is kept; later calls ignore their argument and return the
     * same instance.
     */
    public static MessagesContentObserver getInstance(Context context) {
        if(instance == null) {
            instance = new MessagesContentObserver(context);
        }
        return instance;
    }

    // Constructor
    private MessagesContentObserver(Context context) {
        super(context, null);
        this.context = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Changes flagged as self changes are not delivered to this observer.
        return false;
    }

    /**
     * Scans the native SMS store newest first. It inserts unknown messages, copies changed
     * statuses and removes local messages missing natively, then requests one sync if anything
     * changed.
     */
    @Override
    public void onChange(boolean selfChange) {
        Logs.info("[OBSERVER][SMS] onChange()");

        Cursor cursor = null;
        try {

            // Only the primary device mirrors native SMS into the local store.
            if (!Devices.isPrimary(context)) {
                Logs.debug("[OBSERVER][SMS] device is not primary");
                return;
            }

            // Wait for the initial sms backup before checking changes
            if (!SharedPrefs.getBoolean(context, Prefs.SMS_INITIAL_BACKUP_DONE)) {
                Logs.debug("[OBSERVER][SMS] too soon to check changes");
                return;
            }

            // Check if there is any possible changes
            ContentResolver contentResolver = context.getContentResolver();
            final String[] projection = new String[] { "type", "_id", "body", "address", "read" , "date", "status" };
            // Newest first, so the scan can stop once it reaches messages already known.
            String sortOrder = "_id DESC";
            cursor = contentResolver.query(Uri.parse("content://sms/"), projection, null, null, sortOrder);

            // Security
            if (cursor == null) {
                ExceptionsHandler.handle(new Exception("[OBSERVER][SMS] cursor is null"));
                return;
            }

            boolean needSync = false;

            ArrayList<String> smsNativeIdList = new ArrayList<>();
            int currentNativeSmsCount = cursor.getCount();
            // Compared with the current count to detect that messages were deleted natively.
            int lastNativeSmsCount = SharedPrefs.getInt(context, Prefs.SMS_LAST_NATIVE_COUNT);
            int nbSmsChecked = 0;
            boolean stopIterating = false;
            boolean justGatherNativeIds = false;
            // Read once: every row of this pass is tested against the mark as it was before it.
            int lastCreatedId = Prefs.getInt(context, Prefs.SMS_LAST_CREATED_ID);

            while (cursor.moveToNext()) {

                try {
                    // Counted before the null check, so rows that fail conversion still count
                    // toward NB_LEAST_SMS_TO_CHECK.
                    nbSmsChecked++;

                    Sms sms = SmsSyncUtils.cursorToSms(context, cursor);
                    if(sms == null) {
                        continue;
                    }

                    // If there is probably more sms to check than existing, then just search unknown messages
                    if (justGatherNativeIds) {
                        // In this mode ids are only collected, so the deletion pass below sees
                        // every message still present.
                        smsNativeIdList.add(sms.nativeId);
                        continue;
                    }

                    // Added before any lookup so a known message is never taken for a deleted one.
                    smsNativeIdList.add(sms.nativeId);
                    Sms existSms = smsRepository.getFromNativeId(sms.nativeId);

                    if (existSms == null) {

                        Logs.debug("[OBSERVER][SMS] ContentObserver Creating sms (current id :" + sms.nativeId + ", max : " + Prefs.getInt(context, Prefs.SMS_LAST_CREATED_ID) + ")");

                        // Kept so that a message of the app's own batch leaves earlier changes to sync.
                        boolean needSyncBefore = needSync;
                        needSync = true;

                        Logs.debug("[OBSERVER][SMS] " + sms);

                        // TODO: Should contactIds move its way inside sms constructor?
                        String contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, sms.phoneNumber);
                        sms.contactId = contactId;

                        // A batch matching number and text means the app itself sent this message;
                        // the batch links it to the app's own sms id.
                        SmsBatch smsBatch = smsBatchRepository.get(sms.phoneNumber, sms.text);

                        // Here, either it's a sms that was created by the system (sms batch was deleted previously), or it is by the app (sms batch exists)

                        // Means it was created by us
                        if (smsBatch != null) {
                            Logs.debug("[OBSERVER][SMS] ContentObserver creating sms - It's an sms linked to a SmsBatch (smsId=" + smsBatch.smsId + ")");

                            // Plug
                            sms.id = smsBatch.smsId;

                            // Need to get things from previous
                            Sms previousSms = smsRepository.get(smsBatch.smsId);

                            // Copy status locally, so that any sms status change will first modify the status locally, so that it
                            // keeps track of the status
                            if (previousSms != null) {
                                // Only copy the previous status if it is not pending
                                if (previousSms.status != Sms.Status.PENDING) {
                                    sms.status = previousSms.status;
                                }

                                // Also keep the internal flag
                                sms.isInternal = previousSms.isInternal;

                                // Updating keeps the app's id, so the stored record is not
                                // duplicated.
                                update(sms);
                            } else {
                                insert(sms);
                                // sms_last_created_id is a high-water mark and is only ever
                                // raised.
                                if (Integer.parseInt(sms.nativeId) > Prefs.getInt(context, Prefs.SMS_LAST_CREATED_ID)) {
                                    Prefs.editInt(context, Prefs.SMS_LAST_CREATED_ID, Integer.parseInt(sms.nativeId));
                                }
                            }

                            // No need for this batch anymore
                            smsBatchRepository.delete(smsBatch);

                            // Since I modified the id, it might not need a sync if server already merged. However, I cannot be sure here
                            // of what really happened on the server
                            needSync = needSyncBefore;
                        } else {
                            Logs.debug("[OBSERVER][SMS] ContentObserver - No batch found...");

                            // Newer than the last created id, so the sms is new: insert it
                            if (Integer.parseInt(sms.nativeId) > lastCreatedId) {
                                Logs.debug("[OBSERVER][SMS] ContentObserver - No batch found... inserting sms");
                                insert(sms);

                                // Update in case we pass over a service kill, or it is just outside a sync for some reason (too long to sync but cursor goes through it),
                                Prefs.editInt(context, Prefs.SMS_LAST_CREATED_ID, Math.max(Integer.parseInt(sms.nativeId), Prefs.getInt(context, Prefs.SMS_LAST_CREATED_ID)));
                            } else {
                                // This is when the native count is lower - we should iterate over all the sms
                                // to be sure
                                if (currentNativeSmsCount < lastNativeSmsCount) {
                                    Logs.debug("[OBSERVER][SMS] ContentObserver - it seems there is no more updates, just gather nativeIds.");
                                    justGatherNativeIds = true;
                                } else {
                                    Logs.debug("[OBSERVER][SMS] ContentObserver - it seems there is no more updates.");
                                    stopIterating = true;
                                }
                            }
                        }

                        // No event is posted when iterating stops here
                        if (!stopIterating) {
                            Bus bus = AppBus.getInstance();
                            if (sms.type == Sms.Type.OUTGOING) {
                                bus.post(new SmsSentEvent(sms));
                            } else {
                                bus.post(new SmsReceivedEvent(sms));
                            }
                        }
                    } else {
                        // True when the stored and native statuses match.
                        boolean areStatusesEqual = existSms.status.equals(sms.status);

                        // If status is different, then check the status
                        if (!areStatusesEqual) {

                            // Update local cache if different only and if the status is not pending,
                            // as updates from the server are only unpending.
                            if (sms.status == Sms.Status.PENDING) {
                                // Pending native statuses never overwrite the stored one.
                                continue;
                            }

                            // Make sure it has the latest so that next verification is accurate
                            existSms.status = sms.status;
                            update(existSms);

                            // Need to update
                            needSync = true;
                        } else {

                            // So here, basically, same status, but make sure we are on the last sms that's enough to stop iterating
                            if (nbSmsChecked > NB_LEAST_SMS_TO_CHECK) {
                                
                                // However, if there was supposedly more sms than what we currently have in total, then continue iterating over the list
                                // If it was the other case, then it only means it removed some sms
                                if (currentNativeSmsCount < lastNativeSmsCount) {
                                    justGatherNativeIds = true;
                                } else {
                                    stopIterating = true;
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    // A failing row is skipped and the scan goes on to the next one.
                    ExceptionsHandler.handle(e);
                }

                // Gather-only mode never sets stopIterating, so it always reads to the last row.
                if (stopIterating) {
                    break;
                }
            }

            // Delete those where ids are discordant
            Prefs.editInt(context, Prefs.SMS_LAST_NATIVE_COUNT, currentNativeSmsCount);
            Logs.debug("[OBSERVER][SMS] Last native sms count: " + lastNativeSmsCount + ", current sms count: " + currentNativeSmsCount);

            // If some sms were removed, then there are fewer sms on the phone
            // than locally.
            if (currentNativeSmsCount < lastNativeSmsCount) {

                // Remove all that are not known natively.
                ArrayList<Sms> smsList = new ArrayList<>(smsRepository.getAll());
                // When the count dropped, stopIterating is never set, so the list holds every
                // native id that converted. A row that returned null or threw is missing, so its
                // local copy is deleted too.
                for(int i = 0; i < smsList.size(); i++) {
                    Sms sms = smsList.get(i);
                    if (sms != null
                            && !smsNativeIdList.contains(sms.nativeId)
                            && sms.nativeId != null) {

                        // Let's delete this sms. No need of any checking here since,
                        // if the sms is not in the sms cursor, well...
                        delete(sms);
                        needSync = true;
                    }
                }
            }

            // DIRTY, but better than nothing for now.
            if (needSync) {
                // One sync request covers every insert, update and delete made in this pass.
                SyncUtils.syncSmsNow(context);
            }

        } catch(Exception e) {
            ExceptionsHandler.handle(e);
        } finally {
            if(cursor != null) {
                // Closed on every path, including early returns and exceptions.
                cursor.close();
            }
        }
    }

    /**
     * Insert, update and delete log the message and then pass it to smsRepository.
     */
    public void insert(Sms sms) {
        Logs.debug("[OBSERVER][SMS] Inserting new sms : " + sms.toString());
        smsRepository.insert(sms);
    }

    public void update(Sms sms) {
        Logs.debug("[OBSERVER][SMS] Updating sms : " + sms.toString());
        smsRepository.update(sms);
    }

    public void delete(Sms sms) {
        Logs.debug("[OBSERVER][SMS] Deleting sms : " + sms.toString());
        smsRepository.delete(sms);
    }
}
