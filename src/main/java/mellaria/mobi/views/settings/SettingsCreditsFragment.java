/*
 * Shows the user's account credit, and a Share button that leads into the invite flow. bind asks
 * UserClient for the account. The reply comes back on the event bus, either to
 * getUserAccountSuccess, which formats the credit into txtCredits, or to getUserAccountFailed,
 * which shows a failure toast. bind hides Share once the stored invite count reaches the invite
 * minimum, and onResume records a screen view.
 */
package mellaria.mobi.views.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.events.ShowRootPlusFragmentEvent;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.events.GetUserFailedEvent;
import mellaria.mobi.ws.user.events.GetUserSuccessEvent;

@EFragment(R.layout.frg_settings_credits)
public class SettingsCreditsFragment extends BaseFragment implements Iconable {

	private final static String TAG = "[Settings][Credits]";

	@Inject
	protected UserClient userClient;

	@ViewById(R.id.settingsCredits_txtCredits)
	protected TextView txtCredits;
	
	@ViewById(R.id.settingsCredits_btnShare)
	protected Button btnShare;
	
	@Override
	public void onResume() {
		super.onResume();

		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_SHARE);
	}
	
	@AfterViews
	public void bind() {
		// The result does not come back from this call; it arrives later through one of the two
		// @Subscribe handlers below.
		userClient.getUserAccount();
		
		// Once 5 or more friends have been invited, the SHARE button is hidden
		if (SharedPrefs.getInt(context, Prefs.INVITED_FRIENDS) >= SettingsInviteFriendsFragment.MIN_FRIENDS_TO_INVITE) {
			// The count is the one stored after a successful invite in
			// SettingsInviteFriendsFragment.
			btnShare.setVisibility(View.GONE);
		}
	}

	@Subscribe
	public void getUserAccountSuccess(GetUserSuccessEvent event) {
		String credit = event.userPayload.credit;
		
		// Rounds to two decimals using the default locale's symbols, so "12.5" becomes "12.50" and
		// "3.14159" becomes "3.14". If credit is null or not a number, the exception is caught and
		// the raw string is shown unchanged.
		try {
			double dblCredit = Double.valueOf(credit);
	        DecimalFormat dF  = new DecimalFormat("0.00");
	        credit = dF.format(dblCredit);
		}
		catch (Exception e) {
			Logs.warn(TAG, "[getUserAccountSuccess] Failed to format the credit string into a string showing two decimal places. Error: " + e.toString());
		}
		
		txtCredits.setText(credit);
	}

	@Subscribe
	public void getUserAccountFailed(GetUserFailedEvent event) {
		ClientFailure.ToastsBuilder.clientFailure(this.context, event.getFailure()).build();
	}

	@Click(R.id.settingsCredits_btnShare)
	public void share() {
		// Transition
		bus.post(new ShowRootPlusFragmentEvent(new SettingsFragment_(), SettingsInviteFriendsInfoFragment_.builder().build()));
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_settings;
	}
}
