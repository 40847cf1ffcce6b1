/*
 * Adds view binding, an options menu and event-bus subscriptions to SettingsInviteFriendsFragment.
 * onCreate registers the fragment with its own notifier and turns on the options menu.
 * onViewCreated then triggers onViewChanged, which fills the loader, contact list, count label and
 * send button fields, wires the send button and calls bind(). The menu's filter item is kept in a
 * field and routed to setMellaRiaContactOnly(), and three @Subscribe methods forward social and
 * login events to the superclass. Instances are made through builder(), whose build() returns this
 * subclass carrying the builder's arguments.
 */
package mellaria.mobi.views.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.ws.authentication.events.LoginFailedEvent;
import mellaria.mobi.ws.social.events.SocialFailEvent;
import mellaria.mobi.ws.social.events.SocialSuccessEvent;

public final class SettingsInviteFriendsFragment_ extends SettingsInviteFriendsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings_invite_friends, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this call the host never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsInviteFriendsFragment_.FragmentBuilder_ builder() {
        return new SettingsInviteFriendsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pgbLoader = ((ProgressBar) hasViews.findViewById(R.id.settingsInvite_pgbLoader));
        lstContacts = ((ListView) hasViews.findViewById(R.id.settingsInvite_lstContacts));
        txtSelectedCount = ((TextView) hasViews.findViewById(R.id.settingsInvite_txtSelectedCount));
        btnSend = ((Button) hasViews.findViewById(R.id.settingsInvite_btnSend));
        // send() is wired only when the button exists in the layout; otherwise btnSend stays null.
        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsInviteFriendsFragment_.this.send();
                }

            });
        }
        bind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and menuItmMellariaFilter assigned before
        // super.onCreateOptionsMenu, so the superclass already sees the filter item.
        inflater.inflate(R.menu.menu_invite_friends, menu);
        menuItmMellariaFilter = menu.findItem(R.id.menuSettingsInvite_itmMellariaFilter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance. Only items it does not handle fall through to the
        // filter check, and anything else returns false so the host can keep dispatching.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menuSettingsInvite_itmMellariaFilter) {
            setMellaRiaContactOnly();
            return true;
        }
        return false;
    }

    @Override
    @Subscribe
    public void registerSocialFailEvent(SocialFailEvent event) {
        super.registerSocialFailEvent(event);
    }

    @Override
    @Subscribe
    public void loginFailedEvent(LoginFailedEvent event) {
        super.loginFailedEvent(event);
    }

    @Override
    @Subscribe
    public void registerSocialSuccessEvent(SocialSuccessEvent event) {
        super.registerSocialSuccessEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsInviteFriendsFragment_.FragmentBuilder_, SettingsInviteFriendsFragment>
    {

        @Override
        public SettingsInviteFriendsFragment build() {
            // Building this subclass rather than SettingsInviteFriendsFragment puts the view
            // binding, menu and subscriptions above in place. args holds whatever the builder
            // collected.
            SettingsInviteFriendsFragment_ fragment_ = new SettingsInviteFriendsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
