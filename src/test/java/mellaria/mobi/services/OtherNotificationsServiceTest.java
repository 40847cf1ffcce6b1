package mellaria.mobi.services;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.SharedPrefs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OtherNotificationsServiceTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();

    private StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(phone.app, "chat").setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 1000);
    }

    @Test
    public void notificationsOfOtherAppsReachTheServer() throws Exception {
        phone.signUp();
        SharedPrefs.editString(phone.app, "user_id", phone.userId);
        SharedPrefs.editString(phone.app, "device_id", phone.otherDeviceId);
        // As the system binds it once the user has granted notification access.
        OtherNotificationsService service = Robolectric.buildService(OtherNotificationsService.class).create().get();
        service.onNotificationPosted(posted(phone.app.getPackageName(), "Backup", "50%"));
        service.onNotificationPosted(posted("com.example.chat", "Ann", "lunch?"));
        service.onNotificationPosted(posted("com.example.mail", "Bob", "the report"));

        PhoneFixture.await(() -> local.server.getNotifications().size() == 2);
        List<JsonObject> sent = local.server.getNotifications();
        HashSet<String> received = new HashSet<>();
        for (JsonObject notification : sent) {
            assertEquals(phone.userId, notification.get("userId").getAsString());
            received.add(notification.get("packageName").getAsString() + " " + notification.get("title").getAsString()
                    + ": " + notification.get("content").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.chat Ann: lunch?", "com.example.mail Bob: the report")), received);
    }
}
