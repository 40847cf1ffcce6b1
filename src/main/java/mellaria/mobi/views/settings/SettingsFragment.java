/*
 * Settings main menu. Each button's @Click handler posts a ShowFragmentEvent carrying a new
 * instance of the matching settings screen, and whichever bus subscriber handles that event does
 * the navigation. bind adjusts the menu once its views exist: it hides the primary-SIM option on
 * devices without a SIM card. It also changes the invite button's label once the stored invite
 * count reaches the invite minimum. onResume records a screen view.
 */
package mellaria.mobi.views.settings;

import android.view.View;
import android.widget.Button;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.views.events.ShowFragmentEvent;

/**
 * Settings main menu
 */
@EFragment(R.layout.frg_settings)
public class SettingsFragment extends BaseFragment {
	private final static String TAG = "[Settings]";	

	@ViewById(R.id.settings_btnInviteFriends)
	protected Button btnInviteFriends;

	@ViewById(R.id.settings_btnAdmin)
	protected Button btnAdmin;
	
	@ViewById(R.id.settings_btnSetAsPrimary)
	protected Button btnSetAsPrimary;

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS);
	}
	
	@AfterViews
	public void bind() {
		// Checked each time the views are bound, so the option reflects whether a SIM is present
		// when the menu is built.
		if (!PhoneUtils.hasSimCard(context)) {
			btnSetAsPrimary.setVisibility(View.GONE);
		}
		
		// Set the text of the button invite friends based on the number of friends already invited
		if (SharedPrefs.getInt(context, Prefs.INVITED_FRIENDS) >= SettingsInviteFriendsFragment.MIN_FRIENDS_TO_INVITE) {
			// A more polite message (no more invites)
			btnInviteFriends.setText(getString(R.string.settings_menu_invite_friends_before_invites));
		}
	}

	@Click(R.id.settings_btnMyAccount)
	protected void myAccount() {
		// Every tap builds a fresh fragment instance, so these screens keep no state from earlier
		// visits.
		bus.post(new ShowFragmentEvent(new SettingsMyAccountFragment_()));
	}
	
	@Click(R.id.settings_btnChangePassword)
	protected void changePassword() {
		bus.post(new ShowFragmentEvent(new SettingsChangePasswordFragment_()));
	}
	
	@Click(R.id.settings_btnSetAsPrimary)
	protected void setAsPrimary() {
		bus.post(new ShowFragmentEvent(new SettingsPrimaryFragment_()));
	}
	
	@Click(R.id.settings_btnNotifications)
	protected void notifications() {
		bus.post(new ShowFragmentEvent(new SettingsNotificationsFragment_()));
	}
	
	@Click(R.id.settings_btnChangeTheme)
	protected void changeTheme() {
		bus.post(new ShowFragmentEvent(new SettingsThemesFragment_()));
	}

	@Click(R.id.settings_btnCredits)
	protected void showCredits() {
		bus.post(new ShowFragmentEvent(new SettingsCreditsFragment_()));
	}

	@Click(R.id.settings_btnInviteFriends)
	protected void share() {
		// The invite-friends button opens SettingsShareFragment rather than the contact picker
		// itself.
		bus.post(new ShowFragmentEvent(new SettingsShareFragment_()));
	}

	@Click(R.id.settings_btnSecurity)
	protected void showSecurity() {
		bus.post(new ShowFragmentEvent(new SettingsSecurityFragment_()));
	}

	@Click(R.id.settings_btnFAQ)
	protected void showFAQ() {
		bus.post(new ShowFragmentEvent(new SettingsFaqFragment_()));
	}

	@Click(R.id.settings_btnFeedback)
	protected void feedback() {
		bus.post(new ShowFragmentEvent(new SettingsFeedbackFragment_()));
	}
	
	@Click(R.id.settings_btnAdmin)
	protected void showAdmin() {
		bus.post(new ShowFragmentEvent(new SettingsAdminFragment_()));
	}
}
