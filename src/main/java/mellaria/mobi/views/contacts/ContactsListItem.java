/*
 * Row view for one contact: it shows the full name and toggles two icons, one for a contact with a
 * mellariaUserId and one for a starred contact. Both setContact and the @AfterViews hook lead into
 * bind, so whichever of them happens second draws the row.
 */
package mellaria.mobi.views.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;

@EViewGroup(R.layout.itm_lst_contacts)
public class ContactsListItem extends RelativeLayout {
	@ViewById(R.id.contactsItm_txtTitle)
	protected TextView txtTitle;

	@ViewById(R.id.contactsItm_imgMellaRia)
	protected ImageView imgMellaRia;

	@ViewById(R.id.contactsItm_imgStarred)
	protected ImageView imgStarred;

	protected Contact contact;

	public ContactsListItem(final Context context) {
		super(context);
	}

	@AfterViews
	public void bind() {
		if (contact != null) {
			this.txtTitle.setText(contact.fullName);

			if (contact.mellariaUserId != null) {
				imgMellaRia.setVisibility(View.VISIBLE);
			} else {
				imgMellaRia.setVisibility(View.GONE);
			}

			if (contact.isStarred) {
				imgStarred.setVisibility(View.VISIBLE);
			} else {
				imgStarred.setVisibility(View.GONE);
			}
		}
	}

	public void setContact(final Contact contact) {
		this.contact = contact;
		// Views are only injected after layout; bind later via @AfterViews otherwise
		if (txtTitle != null) {
			bind();
		}
	}
}
