/*
 * Intro screen for inviting friends. Its Proceed button posts an event that opens the contact
 * picker, while onResume and bind add nothing beyond BaseFragment.
 */
package mellaria.mobi.views.settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.events.ShowFragmentEvent;

@EFragment(R.layout.frg_settings_invite_friends_info)
public class SettingsInviteFriendsInfoFragment extends BaseFragment implements Iconable {

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@AfterViews
	public void bind() {
	}

	/**
	 * Each tap builds a new picker through the builder, so it starts with an empty set of selected
	 * contacts.
	 */
	@Click(R.id.settingsInvitesInfo_btnProceed)
	public void proceed() {
		// Show the fragment that will allow the user to invite his contacts
		bus.post(new ShowFragmentEvent(SettingsInviteFriendsFragment_.builder().build(), true));
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_menu;
	}
}
