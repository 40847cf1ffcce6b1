/*
 * Read-only account screen. After its views bind, it fills the profile, email and phone labels
 * from Prefs, and it logs an analytics view on every resume. Its delete button posts a
 * ShowFragmentEvent carrying a new SettingsMyAccountDeleteFragment_, so whatever listens on the
 * bus shows the delete screen.
 */
package mellaria.mobi.views.settings;

import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.events.ShowFragmentEvent;

@EFragment(R.layout.frg_settings_my_account)
public class SettingsMyAccountFragment extends BaseFragment implements Iconable {

    @ViewById(R.id.settingsAccount_txtEmail)
    protected TextView txtEmail;
    @ViewById(R.id.settingsAccount_txtPhone)
    protected TextView txtPhone;
    @ViewById(R.id.settingsAccount_txtProfile)
    protected TextView txtProfile;

    /**
     * Lifecycle - When Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_MY_ACCOUNT);
    }

    @AfterViews
    public void bind() {
        // The profile label shows the stored email, the same value the email label shows.
        txtProfile.setText(Prefs.getString(context, Prefs.USER_EMAIL));
        txtEmail.setText(Prefs.getString(context, Prefs.USER_EMAIL));
        txtPhone.setText(Prefs.getString(context, Prefs.USER_PHONE_NUMBER));
    }

    @Click(R.id.settingsAccount_btnDeleteAccount)
    public void deleteAccount() {
        // The underscore subclass is the one that carries the AndroidAnnotations wiring for
        // @ViewById and @AfterViews. The plain class would leave the delete screen's WebView
        // unbound.
        bus.post(new ShowFragmentEvent(new SettingsMyAccountDeleteFragment_()));
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_ab_settings;
    }

}
