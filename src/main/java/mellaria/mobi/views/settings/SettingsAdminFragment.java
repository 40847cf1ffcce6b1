/*
 * Admin settings screen with one button that checks every stored contact phone against the contact
 * repository and writes debug log lines for each phone. Dagger injects the repository, and
 * AndroidAnnotations wires the button view and its click handler. The check reads all phones from
 * ContactPhoneDB on the calling thread. Each resume reports a screen view to Analytics.
 */
package mellaria.mobi.views.settings;

import android.widget.Button;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.repositories.db.ContactPhoneDB;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_settings_admin)
public class SettingsAdminFragment extends BaseFragment implements Iconable{

    /**
     * Prefix for every log line from the phone check.
     */
    private static final String TAG = "[SettingsAdminFragment]";

    @ViewById(R.id.settingsAdmin_btnPrintAllContactPhones)
    protected Button btnPrintAllContactPhones;

    @Inject
    protected ContactRepository contactRepository;

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to the screen counts as another view.
        Analytics.view(this.getActivity().getApplicationContext(), Analytics.VIEW_SETTINGS_ADMIN);
    }

    @AfterViews
    public void bind() {

    }

    /**
     * Walks every stored phone and logs whether its contactId resolves to a contact.
     */
    @Click(R.id.settingsAdmin_btnPrintAllContactPhones)
    protected void printAllContactPhones() {

        ContactPhoneDB dbPhones = ContactPhoneDB.getInstance(this.getActivity().getApplicationContext());
        List<ContactPhone> phoneList = dbPhones.getAll();
        for(ContactPhone phone : phoneList){
            // An empty id is logged, but the lookup below still runs, so such a phone gets two log
            // lines: this one and one of the two below.
            if(StringUtils.isNullOrEmpty(phone.contactId)){
                Logs.debug(TAG, "ContactPhone with null/empty contactId! " + phone.toString());
            }
            // The contactId is looked up as is; a null result is logged as a phone without a
            // contact.
            Contact contact = contactRepository.get(phone.contactId);
            if(contact == null){
                Logs.debug(TAG, "ContactPhone with null contact! " + phone.toString());
            }
            else{
                Logs.debug(TAG, "ContactPhone with contact! " + phone.toString());
            }
        }

    }
    @Override
    public int getIcon() {
        // Same settings icon as the password screen.
        return R.drawable.ic_ab_settings;
    }


}
