/*
 * Hands one SMS to SmsSenderService for sending from the device. The request payload is serialised
 * to JSON inside the service's start intent.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.UUID;

import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.services.SmsSenderService;
import mellaria.mobi.services.payloads.SmsSenderPayload;

public class SmsUtils {
	public static void sendSmsViaDevice(Context context, Sms sms){
        SmsSenderPayload smsSenderPayload = new SmsSenderPayload();
        // A new random id is made on each call, separate from any id the Sms holds.
        smsSenderPayload.smsId = UUID.randomUUID().toString();
        smsSenderPayload.phoneNumber = PhoneUtils.strictify(sms.phoneNumber);
        smsSenderPayload.text = sms.text;
        // When the contact id is empty the field stays null, and Gson leaves null fields out by
        // default.
        if (!StringUtils.isNullOrEmpty(sms.contactId)) {
            smsSenderPayload.contactId = sms.contactId;
        }

        Intent serviceIntent = new Intent(context, SmsSenderService.class);
        serviceIntent.putExtra("INTENT_EXTRA_REQUEST",new Gson().toJson(smsSenderPayload));
        serviceIntent.putExtra("INTENT_EXTRA_IS_LOCAL", true);
        context.startService(serviceIntent);
	}
}
