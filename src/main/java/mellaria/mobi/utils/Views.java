/*
 * Triggers virtual-key haptic feedback on the given view.
 */
package mellaria.mobi.utils;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class Views {

	public static void hapticFeedback(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
	
}
