package mellaria.mobi.services;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Collections;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.notification.NotificationClient;
import mellaria.mobi.ws.notification.payloads.NotificationPayload;

/**
 * Bound by the system once the user grants notification access (Settings -> Notifications); sends
 * each notification that another app posts to the server.
 */
public class OtherNotificationsService extends NotificationListenerService {
    private static final String TAG = "[SERVICE][OTHER_NOTIFICATIONS]";

    @Inject
    protected NotificationClient notificationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        GraphRetriever.from(this).inject(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        try {
            if (getPackageName().equals(notification.getPackageName())) {
                return;
            }
            Logs.info(TAG, "[onNotificationPosted] " + notification.getPackageName());
            Bundle extras = notification.getNotification().extras;
            NotificationPayload payload = new NotificationPayload(
                    SharedPrefs.getString(this, Prefs.USER_ID),
                    SharedPrefs.getString(this, Prefs.DEVICE_ID),
                    null,
                    notification.getPackageName(),
                    String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, "")),
                    String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, "")),
                    false,
                    notification.getPostTime());
            notificationClient.postNotifications(Collections.singletonList(payload));
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
