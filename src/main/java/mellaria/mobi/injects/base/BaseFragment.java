/*
 * Base for the app's fragments: context is the host activity set in onAttach, which onCreate needs
 * for injection. The class also adds a reusable blocking progress dialog and an error toast
 * helper.
 */
package mellaria.mobi.injects.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.squareup.otto.Bus;

import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.utils.Toasts;

/**
 * Injected and registered on the bus in onCreate, before the X_ subclass runs its @AfterViews
 * methods; onResume does neither, so calling it again by hand is harmless.
 */
public class BaseFragment extends Fragment {

	protected Context context;
	protected Bus bus = AppBus.getInstance();

	private ProgressDialog waiter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GraphRetriever.from(context).inject(this);
		bus.register(this);
	}

	@Override
	public void onDestroy() {
		bus.unregister(this);
		// Dismisses a dialog still on screen so that it does not outlive the fragment.
		hideWaiter();
		super.onDestroy();
	}

	public void showWaiter() {
		// The dialog is built once and then reused; setCancelable(false) keeps the back key from
		// closing it, so hideWaiter must be called.
		if (waiter == null) {
			waiter = new ProgressDialog(getActivity());
			waiter.setMessage("Loading...");
			waiter.setCancelable(false);
		}
		waiter.show();
	}

	public void hideWaiter() {
		if (waiter != null && waiter.isShowing()) {
			waiter.dismiss();
		}
	}

	public void showError(int resId) {
		Toasts.error(context, resId);
	}
}
