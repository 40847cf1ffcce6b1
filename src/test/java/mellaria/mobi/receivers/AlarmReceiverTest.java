package mellaria.mobi.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.R;
import mellaria.mobi.services.LogSendFileService;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.AlarmUtils;
import mellaria.mobi.utils.AlarmUtils.AlarmType;
import mellaria.mobi.utils.CEMUtils;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.RegistrationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();
    @Rule
    public PhoneFixture phone = new PhoneFixture();
    private final Context app = phone.app;

    @Test
    public void diskLoggingStopsThenItsFileIsUploaded() throws Exception {
        phone.signUp();
        LogUtils.initLogFileLocation(app);
        RegistrationUtils.enableSignUpProcessLoggingToDisk(app);
        Logs.info("[TEST]", "kept in the log file");
        LogUtils.activateLogSendFileReminder(app);

        PhoneFixture.fire(app, AlarmType.STOP_LOGGING);
        assertFalse(Logs.isWriteLogsToDisk());
        assertFalse(phone.flag("log_to_disk"));

        PhoneFixture.fire(app, AlarmType.SEND_LOG_FILE);
        Robolectric.buildService(LogSendFileService.class, phone.started(LogSendFileService.class)).create().startCommand(0, 1);
        PhoneFixture.await(() -> phone.flag("log_file_sent"));
        assertTrue(new String(local.server.getLogFiles().get(0), StandardCharsets.UTF_8).contains("kept in the log file"));
        assertFalse(new File(LogUtils.getLogFileLocation()).exists());
    }

    @Test
    public void incompleteRegistrationIsNotifiedOnlyOnceRegistrationStarted() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmUtils.activateAlarm(app, AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION, System.currentTimeMillis());
        PhoneFixture.fire(app, AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        CEMUtils.resetRegistrationIncomplete(app);
        PhoneFixture.fire(app, AlarmType.NOTIFICATION_CEM_INCOMPLETE_REGISTRATION);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.cem_notification_registration_started_but_incomplete_title),
                shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
