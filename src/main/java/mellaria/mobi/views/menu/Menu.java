/*
 * Navigation drawer view: it shows the stored user email and turns each button click into a
 * ReplaceRootFragmentEvent, with a new fragment each time, posted on the app bus. The swap itself
 * is left to whatever receives the event on the bus; this view keeps no reference to any fragment.
 */
package mellaria.mobi.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.views.call.DialerFragment_;
import mellaria.mobi.views.connect.ConnectFragment_;
import mellaria.mobi.views.contacts.ContactsFragment_;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.settings.SettingsFragment_;
import mellaria.mobi.views.settings.SettingsInviteFriendsInfoFragment_;

@EViewGroup(R.layout.drw_menu)
public class Menu extends LinearLayout {

	@ViewById(R.id.menuDrawer_txtEmail)
	protected TextView txtEmail;

	/**
	 * Fetched when the view is constructed, so the click handlers can post without any setup call.
	 */
	Bus bus = AppBus.getInstance();

	public Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void bind() {
		txtEmail.setText(Prefs.getString(getContext(), Prefs.USER_EMAIL));
	}

	@Click(R.id.menuDrawer_btnConnect)
	public void connect() {
		// A new fragment is built on each click, so tapping the same item twice posts two separate
		// instances.
		bus.post(new ReplaceRootFragmentEvent(new ConnectFragment_()));
	}

	@Click(R.id.menuDrawer_btnCall)
	public void call() {
		bus.post(new ReplaceRootFragmentEvent(new DialerFragment_()));
	}

	@Click(R.id.menuDrawer_btnMessages)
	public void messages() {
		bus.post(new ReplaceRootFragmentEvent(new MessagesFragment_()));
	}

	@Click(R.id.menuDrawer_btnContacts)
	public void contacts() {
		bus.post(new ReplaceRootFragmentEvent(new ContactsFragment_()));
	}

	@Click(R.id.menuDrawer_btnSettings)
	public void settings() {
		bus.post(new ReplaceRootFragmentEvent(new SettingsFragment_()));
	}

	@Click(R.id.menuDrawer_btnInviteFriends)
	protected void inviteFriends() {
		bus.post(new ReplaceRootFragmentEvent(new SettingsInviteFriendsInfoFragment_()));
	}
}
