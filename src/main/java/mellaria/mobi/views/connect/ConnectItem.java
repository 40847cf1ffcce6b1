/*
 * Row for one contact, filled through setContact. bind writes the name and shows or hides the
 * marker and star images. If setContact runs before the views are injected, txtName is still null,
 * so only the contact is stored and the @AfterViews bind applies it later.
 */
package mellaria.mobi.views.connect;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.utils.StringUtils;

/**
 * Row view for one contact, showing the name, a mellaria marker and a star.
 */
@EViewGroup(R.layout.itm_connect)
public class ConnectItem extends RelativeLayout {

	@ViewById(R.id.connectItm_imgMellaRia)
	protected ImageView imgMellaRia;

	@ViewById(R.id.connectItm_txtName)
	protected TextView txtName;

	@ViewById(R.id.connectItm_imgStarred)
	protected ImageView imgStarred;

	protected Contact contact;

	public ConnectItem(Context context) {
		super(context);
	}

	@AfterViews
	public void bind() {
		// With no contact the views keep whatever they last showed.
		if (contact != null) {
			txtName.setText(contact.fullName);
			// The marker shows only for a non-empty mellariaUserId.
			if (!StringUtils.isNullOrEmpty(contact.mellariaUserId)) {
				imgMellaRia.setVisibility(ImageView.VISIBLE);
			} else {
				imgMellaRia.setVisibility(ImageView.GONE);
			}
			if (contact.isStarred) {
				imgStarred.setVisibility(ImageView.VISIBLE);
			} else {
				imgStarred.setVisibility(ImageView.GONE);
			}
		}
	}

	public void setContact(Contact contact) {
		this.contact = contact;
		// A null txtName means the views are not injected yet; the @AfterViews call will bind
		// instead.
		if (txtName != null) {
			bind();
		}
	}

}
