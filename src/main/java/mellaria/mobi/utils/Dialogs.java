/*
 * Builds and shows simple AlertDialogs at once: a one-button notice, a registration exit prompt
 * that finishes the given activity, and a pick list whose rows each carry an icon. Picks in the
 * list reach the caller's listener with the row index.
 */
package mellaria.mobi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mellaria.mobi.R;

public class Dialogs {

	public static void notify(Context context, String title, String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Asks before leaving the unfinished registration; yes finishes the activity.
	 */
	public static void askForExit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_exit_registration_title)
				.setMessage(R.string.dialog_exit_registration_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * A list of items, each with the icon of the same index; which is that index.
	 */
	public static void chooseWithIcons(Context context, final String[] items, final int[] icons, String title,
			DialogInterface.OnClickListener onClickListener) {
		// The stock select_dialog_item row is reused and only its text view is decorated, so rows
		// keep the platform look; icons needs at least as many entries as items, or getView fails
		// on the missing index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// An icon id of 0 leaves that row without an icon.
				tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
				// 5dp turned into pixels with rounding: at density 1.5 that is (int)(7.5 + 0.5) =
				// 8 px.
				tv.setCompoundDrawablePadding((int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f));
				return v;
			}
		};
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setAdapter(adapter, onClickListener)
				.show();
	}
}
