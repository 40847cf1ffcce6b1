/*
 * Detail screen for one contact, looked up by the contactId argument. After the views are bound it
 * fills in the name, a marker for contacts with a mellaria user id, one phone row per number and
 * one email row per address. A ContactsClearEvent from the bus forgets the contact and empties the
 * whole layout. The options menu is cleared, so the screen shows no actions.
 */
package mellaria.mobi.views.contacts;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactEmail;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.common.Iconable;

@EFragment(R.layout.frg_contact_details)
@OptionsMenu(R.menu.menu_empty)
public class ContactDetailsFragment extends BaseFragment implements Iconable {

	private static final String TAG = "[ContactDetails]";

	@FragmentArg("contactId")
	protected String contactId;

	@ViewById(R.id.contactDetails_layAll)
	protected LinearLayout contactDetails_layAll;

	@ViewById(R.id.contactDetails_txtProfile)
	protected TextView txtProfile;

	@ViewById(R.id.contactDetails_layPhones)
	protected LinearLayout layPhones;

	@ViewById(R.id.contactDetails_layEmails)
	protected LinearLayout layEmails;

	@ViewById(R.id.contactDetails_imgMellaRia)
	protected ImageView imgMellaRia;

	@Inject
	protected ContactRepository contactRepository;

	/**
	 * Result of the last repository lookup; null when the id is unknown or after a clear event.
	 */
	private Contact contact;

	@Override
	public void onResume() {
		super.onResume();
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_CONTACTS_DETAILS);
	}

	@AfterViews
	public void bind() {
		Logs.debug(TAG, "[bind]");

		// An unknown id leaves the layout as inflated, with no name and no rows.
		contact = contactRepository.get(contactId);
		if (contact != null) {
			txtProfile.setText(contact.fullName);

			// The marker is only ever made visible here; otherwise it keeps its starting
			// visibility from the layout.
			if (!StringUtils.isNullOrEmpty(contact.mellariaUserId)) {
				imgMellaRia.setVisibility(View.VISIBLE);
			}

			//Setup the phone numbers
			for (ContactPhone phone : contact.phones) {
				Logs.debug(TAG, "[bind] phone number found: " + phone.phoneNumber);
				// Each row gets both the phone and the whole contact, because its SMS action needs
				// the contact.
				ContactDetailsPhone phoneView = ContactDetailsPhone_.build(context);
				phoneView.setPhone(phone);
				phoneView.setContact(contact);
				layPhones.addView(phoneView);
			}

			if (contact.emails != null) {

				//Setup the emails
				int numEmail = 1;
				for (ContactEmail email : contact.emails) {
					Logs.debug(TAG, "[bind] email found: " + email.email);
					ContactDetailsEmail emailView = ContactDetailsEmail_.build(context);
					emailView.setEmail(email);
					// numEmail counts from 1, so for addresses a, b and c only a keeps its icon,
					// while b and c use the icon-less layout.
					if (numEmail > 1)
						emailView.hideIcon();
					layEmails.addView(emailView);

					numEmail++;
				}
			}
		}
	}

	@Subscribe
	public void onContactsClearEvent(ContactsClearEvent e) {
		Logs.debug(TAG, "[onContactsClearEvent]");
		contactId = "";
		contact = null;

		// Removes every child, including the name and all rows, so the screen stays blank until it
		// is built again.
		contactDetails_layAll.removeAllViewsInLayout();
		contactDetails_layAll.postInvalidate();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_contacts;
	}

}
