/*
 * Shows long toasts, either plain text or a string resource beside an ok, warning or error icon.
 * Both show methods first check the thread. Off the main thread they post a call to themselves
 * there and return, and the posted rerun passes the check and builds the toast.
 */
package mellaria.mobi.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mellaria.mobi.R;

public class Toasts {

	public static void show(final Context context, final String message) {
		if (handedToMainThread(new Runnable() {
			@Override
			public void run() {
				show(context, message);
			}
		})) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static void ok(Context context, int message) {
		showMessageWithIcon(context, message, R.drawable.ic_ok);
	}
	
	public static void warn(Context context, int message) {
		showMessageWithIcon(context, message, R.drawable.ic_warning);
	}
	
	public static void error(Context context, int message) {
		showMessageWithIcon(context, message, R.drawable.ic_error);
	}
	
	public static void showMessageWithIcon(final Context context, final int message, final int icon) {
		if (handedToMainThread(new Runnable() {
			@Override
			public void run() {
				showMessageWithIcon(context, message, icon);
			}
		})) {
			return;
		}
		// message is a string resource id here, which makeText resolves. The default toast
		// supplies only its background and acts as the container for the custom view.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		
		View viewDefault = toast.getView();

		LinearLayout horizontalLayout = new LinearLayout(context);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setGravity(Gravity.CENTER);
		// Text toasts have no view of their own from API 30 on.
		if (viewDefault != null) {
			horizontalLayout.setBackgroundDrawable(viewDefault.getBackground());
		}

		ImageView imgIcon = new ImageView(context);
		imgIcon.setImageResource(icon);
		
		TextView txtMessage = new TextView(context);
		txtMessage.setTextColor(Color.WHITE);
		txtMessage.setPadding(20, 0, 0, 0);
		txtMessage.setText(message);

		horizontalLayout.addView(imgIcon);
		horizontalLayout.addView(txtMessage);

		toast.setView(horizontalLayout);
		
		// The ImageView gets layout params only once addView has added it, so its size must be set
		// after that; before, getLayoutParams() returns null. The 90 px size is not scaled by
		// density.
		imgIcon.getLayoutParams().height = 90;
		imgIcon.getLayoutParams().width = 90;

		toast.show();
	}
	
	/**
	 * Web-service callbacks run on a pool thread, and a toast needs the main thread: off it, the
	 * toast is posted there.
	 */
	private static boolean handedToMainThread(Runnable toast) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		// A new Handler on the main looper is made on each call. The runnable runs later, so a
		// caller off the main thread returns before the toast appears.
		new Handler(Looper.getMainLooper()).post(toast);
		return true;
	}

}
