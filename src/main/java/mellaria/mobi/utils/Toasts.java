package mellaria.mobi.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mellaria.mobi.R;

public class Toasts {

	public static void show(Context context, String message) {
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
	
	/**
	 * message is a string resource id. The default toast background is copied onto a custom row
	 * holding the icon and the text.
	 */
	public static void showMessageWithIcon(Context context, int message, int icon) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		
		View viewDefault = toast.getView();

		LinearLayout horizontalLayout = new LinearLayout(context);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setGravity(Gravity.CENTER);
		horizontalLayout.setBackgroundDrawable(viewDefault.getBackground());

		ImageView imgWarn = new ImageView(context);
		imgWarn.setImageResource(icon);
		
		TextView txtMessage = new TextView(context);
		txtMessage.setTextColor(Color.WHITE);
		txtMessage.setPadding(20, 0, 0, 0);
		txtMessage.setText(message);

		horizontalLayout.addView(imgWarn);
		horizontalLayout.addView(txtMessage);

		toast.setView(horizontalLayout);
		
		// Layout params exist only after addView, so the icon size is set after adding; 90 is raw
		// pixels, not dp.
		imgWarn.getLayoutParams().height = 90;
		imgWarn.getLayoutParams().width = 90;

		toast.show();
	}
	
}
