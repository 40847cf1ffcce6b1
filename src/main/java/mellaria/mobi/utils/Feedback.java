/*
 * Opens the user's mail app addressed to the feedback address, with the app version filled into
 * the subject.
 */
package mellaria.mobi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import mellaria.mobi.R;

public class Feedback {

	public static void email(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, AppUtils.getVersion(activity)));
		// When no app handles mailto, the error is only reported and the tap does nothing visible.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ExceptionsHandler.handle(e);
		}
	}
}
