package mellaria.mobi.services;

import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import javax.inject.Inject;

import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.model.sms.SmsBatch;
import mellaria.mobi.model.sms.repositories.SmsBatchRepository;
import mellaria.mobi.services.payloads.SmsSenderPayload;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;

/**
 * Sends an SMS through the phone. A batch is stored first so that MessagesContentObserver can link
 * the phone's new row to the app's own message id.
 */
public class SmsSenderService extends IntentService {
    private static final String TAG = "[SERVICE][SMS_SENDER]";
    private static final int SINGLE_SMS_LENGTH = 70;

    @Inject
    protected SmsBatchRepository smsBatchRepository;

    public SmsSenderService() {
        super("SmsSenderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GraphRetriever.from(this).inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SmsSenderPayload payload = new Gson().fromJson(intent.getStringExtra("INTENT_EXTRA_REQUEST"), SmsSenderPayload.class);
            boolean isLocal = intent.getBooleanExtra("INTENT_EXTRA_IS_LOCAL", false);
            Logs.info(TAG, "[onHandleIntent] sending sms " + payload.smsId + ", local: " + isLocal);

            SmsBatch smsBatch = new SmsBatch();
            smsBatch.smsId = payload.smsId;
            smsBatch.phoneNumber = PhoneUtils.strictify(payload.phoneNumber);
            smsBatch.text = payload.text;
            smsBatchRepository.insert(smsBatch);

            SmsManager smsManager = SmsManager.getDefault();
            // Up to 70 characters always fit one SMS, whatever the encoding: no need to ask the
            // phone's SMS service to divide it (a host without that service cannot).
            ArrayList<String> parts = payload.text.length() <= SINGLE_SMS_LENGTH ? null : smsManager.divideMessage(payload.text);
            if (parts != null && parts.size() > 1) {
                smsManager.sendMultipartTextMessage(payload.phoneNumber, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(payload.phoneNumber, null, payload.text, null, null);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
