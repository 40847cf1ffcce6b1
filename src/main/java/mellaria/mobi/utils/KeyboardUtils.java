/*
 * Hides the soft keyboard for an activity's window, once or for good.
 */
package mellaria.mobi.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static void hide(Activity activity) {
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view still supplies the window token, so hiding works
		// either way.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Also keeps the keyboard hidden when the window gets focus again.
	 */
	public static void forceHide(Activity activity) {
		// The mode is set before hiding, so the window's keyboard state is already hidden when
		// focus comes back.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hide(activity);
	}
}
