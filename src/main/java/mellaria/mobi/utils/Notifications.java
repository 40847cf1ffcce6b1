/*
 * Posts the app's status-bar notifications through one shared builder and one post helper. Every
 * notification gets the launcher icon and auto-cancel, and its PendingIntent uses
 * FLAG_UPDATE_CURRENT with the given request code, so a later post with the same code refreshes
 * the extras. The initial-backup notification is kept up by a single daemon thread. Each second it
 * redraws progress from preferences until the backup is marked done or SHOULD_STOP is set, then
 * shows a congratulation or removes the notification. New-message notifications share one id and
 * replace each other.
 */
package mellaria.mobi.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.views.MainActivity;
import mellaria.mobi.views.MainActivity_;

/**
 * Status-bar notifications. Those that open the app carry the extras MainActivity routes on.
 */
public class Notifications {

	private static final String TAG = "[NOTIFICATIONS]";

	/**
	 * Set when the initial backup is over; stops the progress notification.
	 */
	public static volatile boolean SHOULD_STOP = false;

	/**
	 * Fixed notification ids; posting again with the same tag and id replaces the notification
	 * already shown.
	 */
	private static final int ID_INITIAL_BACKUP = 1;
	private static final int ID_NEW_MESSAGE = 2;
	private static final int ID_NEW_MELLARIA_CONTACT = 3;
	private static final int ID_APP_UPDATE = 4;
	private static final int ID_CEM = 5;

	private static final long INITIAL_BACKUP_REFRESH_MS = 1000;
	/**
	 * Only read and replaced inside the synchronized showInitialBackupSync, so at most one
	 * refresher runs at a time.
	 */
	private static Thread initialBackupThread;

	/**
	 * Shows the initial backup's progress (the *_initial_backup_nb_current/total prefs) and keeps it
	 * up to date until the backup is done or SHOULD_STOP is set.
	 */
	public static synchronized void showInitialBackupSync(Context context) {
		// A call while the refresher is alive is ignored; once it has ended, a new one can start.
		if (initialBackupThread != null && initialBackupThread.isAlive()) {
			return;
		}
		// The application context is kept, so the thread holds no activity for its whole life.
		final Context appContext = context.getApplicationContext();
		initialBackupThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// SHOULD_STOP is not cleared here; if it is still true, a new thread skips the
					// loop and goes straight to the final post or cancel.
					while (!SHOULD_STOP && !SyncUtils.isInitialBackupDone(appContext)) {
						showInitialBackupProgress(appContext);
						Thread.sleep(INITIAL_BACKUP_REFRESH_MS);
					}
					// Checked again because the loop may have ended through SHOULD_STOP: only a
					// finished backup gets the congratulation, and otherwise the notification is
					// removed.
					if (SyncUtils.isInitialBackupDone(appContext)) {
						post(appContext, null, ID_INITIAL_BACKUP, builder(appContext,
								appContext.getString(R.string.app_name),
								appContext.getString(R.string.congratulations),
								mainIntent(appContext), ID_INITIAL_BACKUP));
					} else {
						cancel(appContext, ID_INITIAL_BACKUP);
					}
				} catch (Exception e) {
					ExceptionsHandler.handle(e);
				}
			}
		}, "initial-backup-notification");
		// Daemon, so this loop never keeps the process's JVM alive on its own.
		initialBackupThread.setDaemon(true);
		initialBackupThread.start();
	}

	private static void showInitialBackupProgress(Context context) {
		int total = 0;
		int current = 0;
		// The counts of all four data types are summed into a single bar.
		for (String type : new String[]{"contacts", "sms", "call_logs", "time_line"}) {
			total += SharedPrefs.getInt(context, type + "_initial_backup_nb_total");
			current += SharedPrefs.getInt(context, type + "_initial_backup_nb_current");
		}
		// The percentage caps current at total: 150 of 600 gives 25%. With no totals yet, the text
		// is empty and the bar below is indeterminate.
		String text = total > 0 ? (Math.min(current, total) * 100 / total) + "%" : "";
		// Ongoing and not auto-cancelled, so it cannot be swiped away while running; alerting only
		// once keeps the once-a-second updates silent.
		NotificationCompat.Builder builder = builder(context,
				context.getString(R.string.app_name), text,
				mainIntent(context), ID_INITIAL_BACKUP)
				.setOngoing(true)
				.setAutoCancel(false)
				.setOnlyAlertOnce(true)
				.setProgress(total, Math.min(current, total), total <= 0);
		post(context, null, ID_INITIAL_BACKUP, builder);
	}

	/**
	 * Opens the contact's details.
	 */
	public static void showNewMellaRiaContact(Context context, Contact contact) {
		Intent intent = mainIntent(context);
		intent.putExtra(MainActivity.EXTRA_NOTIFICATIONS_NEW_MELLARIA_CONTACT, contact.id);
		// The contact id serves as the tag, and its hash as the request code. Each contact
		// therefore gets its own notification and its own PendingIntent extras, even though they
		// share ID_NEW_MELLARIA_CONTACT.
		post(context, contact.id, ID_NEW_MELLARIA_CONTACT, builder(context,
				context.getString(R.string.notification_new_mellaria_contact_title),
				context.getString(R.string.notification_new_mellaria_contact_message, contact.getDisplayName()),
				intent, contact.id.hashCode()));
	}

	/**
	 * One thread: its sender and last text, opening that thread. Several: a count, opening the
	 * thread list.
	 */
	public static void showNewMessageReceived(Context context, List<Sms> smses, ContactRepository contactRepository) {
		if (smses == null || smses.isEmpty()) {
			return;
		}
		// The last message in the list decides the thread, the title and the text shown.
		Sms last = smses.get(smses.size() - 1);
		List<String> senders = new ArrayList<String>();
		// A last message without a number forces the several-threads form.
		boolean oneThread = !StringUtils.isNullOrEmpty(last.phoneNumber);
		for (Sms sms : smses) {
			// Once one message belongs to another thread, oneThread stays false for the rest of
			// the loop.
			oneThread = oneThread && isSameThread(sms, last);
			String sender = getSenderName(sms, contactRepository);
			// Senders are kept in first-seen order without duplicates, for the summary text.
			if (!senders.contains(sender)) {
				senders.add(sender);
			}
		}

		Intent intent = mainIntent(context);
		String title;
		String text;
		if (oneThread) {
			intent.putExtra(MainActivity.EXTRA_NOTIFICATIONS_MESSAGES_THREAD_PHONE_NUMBER, last.phoneNumber);
			title = getSenderName(last, contactRepository);
			text = last.text;
		} else {
			intent.putExtra(MainActivity.EXTRA_NOTIFICATIONS_MESSAGES_THREADS, "true");
			// The title counts messages, not threads or senders: three messages from two people
			// give 3.
			title = context.getString(R.string.notification_new_messages_title, smses.size());
			text = android.text.TextUtils.join(", ", senders);
		}
		// The fixed request code lets each new-message post refresh the extras of the previous
		// intent; DEFAULT_ALL adds the default sound, vibration and lights.
		NotificationCompat.Builder builder = builder(context, title, text, intent, ID_NEW_MESSAGE)
				.setNumber(smses.size())
				.setDefaults(NotificationCompat.DEFAULT_ALL);
		post(context, null, ID_NEW_MESSAGE, builder);
	}

	/**
	 * Opens the app's store page.
	 */
	public static void showAppUpdateNeeded(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		post(context, null, ID_APP_UPDATE, builder(context,
				context.getString(R.string.notification_app_update_title),
				context.getString(R.string.notification_app_update_message),
				intent, ID_APP_UPDATE));
	}

	/**
	 * A null intent opens the app.
	 */
	public static void showCEMNotification(Context context, String title, String message, Intent intent) {
		if (intent == null) {
			intent = mainIntent(context);
		}
		post(context, null, ID_CEM, builder(context, title, message, intent, ID_CEM));
	}

	private static boolean isSameThread(Sms sms, Sms other) {
		// When both messages have a contact id, that alone decides; otherwise the loose digit
		// comparison of PhoneUtils.equals is used.
		if (sms.contactId != null && other.contactId != null) {
			return sms.contactId.equals(other.contactId);
		}
		return PhoneUtils.equals(sms.phoneNumber, other.phoneNumber);
	}

	private static String getSenderName(Sms sms, ContactRepository contactRepository) {
		if (sms.contactId != null && contactRepository != null) {
			Contact contact = contactRepository.get(sms.contactId);
			if (contact != null && !StringUtils.isNullOrEmpty(contact.getDisplayName())) {
				return contact.getDisplayName();
			}
		}
		// Falls back to the raw number, or to "" when there is none, so the senders list never
		// holds null.
		return sms.phoneNumber != null ? sms.phoneNumber : "";
	}

	private static Intent mainIntent(Context context) {
		return new Intent(context, MainActivity_.class);
	}

	private static NotificationCompat.Builder builder(Context context, String title, String text, Intent intent, int requestCode) {
		// These flags let the intent start from a non-activity context and bring an existing
		// MainActivity to the front instead of stacking a new one; that existing activity receives
		// the extras through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With FLAG_UPDATE_CURRENT, a PendingIntent that already exists for this request code
		// keeps its identity but takes the new extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
	}

	private static void post(Context context, String tag, int id, NotificationCompat.Builder builder) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			// A null tag makes the id alone the key, which is what cancel relies on.
			nm.notify(tag, id, builder.build());
		} else {
			Logs.warn(TAG, "[notify] no NotificationManager");
		}
	}

	private static void cancel(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			// Cancels without a tag, so it only removes notifications posted with a null tag, such
			// as the initial-backup one.
			nm.cancel(id);
		}
	}
}
