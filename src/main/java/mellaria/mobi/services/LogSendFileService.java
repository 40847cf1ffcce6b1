/*
 * Collects the current log file and each rolled file in the LogUtils index range, drops the ones
 * that are missing or empty, and uploads each with its own Retrofit callback. The uploads are
 * asynchronous, so onHandleIntent returns before any result arrives. With deleteWhenSent, each
 * file is removed as soon as its own upload succeeds.
 */
package mellaria.mobi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import mellaria.mobi.Prefs;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.utils.LogUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.ws.log.LogSendClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads the log file and its rolled copies. "log_file_sent" is set once every file went up.
 */
public class LogSendFileService extends IntentService {
    private static final String TAG = "[SERVICE][LOG_SEND_FILE]";

    @Inject
    protected LogSendClient logSendClient;

    public LogSendFileService() {
        super("LogSendFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs before any intent is handled, so logSendClient is set when onHandleIntent
        // runs.
        GraphRetriever.from(this).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras default to false when the intent lacks them.
        boolean autoSend = intent.getBooleanExtra("auto_send_when_logging_done", false);
        final boolean deleteWhenSent = intent.getBooleanExtra("delete_file_when_sent", false);
        // The application context is kept for the callbacks, which can run after this service
        // instance has stopped.
        final Context context = getApplicationContext();

        List<File> files = new ArrayList<File>();
        files.add(new File(LogUtils.getLogFileLocation()));
        for (int i = LogUtils.getRollingMinIndex(); i <= LogUtils.getRollingMaxIndex(); i++) {
            // With a minimum of 1 and a maximum of 3, %i is replaced by 1, 2 and 3 in turn, giving
            // three rolled paths.
            files.add(new File(LogUtils.getRollingLogFileLocation().replace("%i", String.valueOf(i))));
        }
        // The loop walks backwards so that removing an entry does not shift the entries still to
        // be checked.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (!files.get(i).exists() || files.get(i).length() == 0) {
                files.remove(i);
            }
        }
        Logs.info(TAG, "[onHandleIntent] files: " + files.size() + ", autoSend: " + autoSend + ", deleteWhenSent: " + deleteWhenSent);
        // With nothing to send, no upload is made and LOG_FILE_SENT keeps its previous value.
        if (files.isEmpty()) {
            return;
        }

        // All callbacks share this counter: with three files, the third success brings it to 0 and
        // sets LOG_FILE_SENT. AtomicInteger keeps the count right if callbacks run on different
        // threads.
        final AtomicInteger remaining = new AtomicInteger(files.size());
        for (final File file : files) {
            logSendClient.sendLogFile(new TypedFile("text/plain", file), new Callback<Response>() {
                @Override
                public void success(Response o, Response response) {
                    Logs.info(TAG, "[sendLogFile][success] " + file.getName());
                    if (deleteWhenSent) {
                        LogUtils.deleteLogFile(context, file.getAbsolutePath());
                    }
                    if (remaining.decrementAndGet() == 0) {
                        Prefs.editBoolean(context, Prefs.LOG_FILE_SENT, true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure does not decrement the counter, so after any failed file it never
                    // reaches 0 and LOG_FILE_SENT stays unset for this run.
                    Logs.warn(TAG, "[sendLogFile][failure] " + file.getName() + ": " + error.getMessage());
                }
            });
        }
    }
}
