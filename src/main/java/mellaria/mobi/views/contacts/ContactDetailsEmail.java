/*
 * A detail row for one contact email address: it shows the address either beside an email icon or
 * in an icon-less layout, and a click on either layout opens a send chooser addressed to it. The
 * setters may run before or after the child views are bound. bind runs once the views exist, and
 * again from each setter when they already exist, so the latest email and icon choice are always
 * what is shown. Once the icon is hidden it stays hidden.
 */
package mellaria.mobi.views.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.ContactEmail;

@EViewGroup(R.layout.itm_contact_details_email)
public class ContactDetailsEmail extends LinearLayout {

	@ViewById(R.id.contactDetailsEmailItm_layItemWithIcon)
	protected RelativeLayout layItemWithIcon;

	@ViewById(R.id.contactDetailsEmailItm_layItemWithoutIcon)
	protected RelativeLayout layItemWithoutIcon;

	@ViewById(R.id.contactDetailsEmailItm_txtItemWithIcon)
	protected TextView txtItemWithIcon;

	@ViewById(R.id.contactDetailsEmailItm_txtItemWithoutIcon)
	protected TextView txtItemWithoutIcon;

	@ViewById(R.id.contactDetailsEmailItm_imgIcon)
	protected ImageView imgIcon;

	/**
	 * Stays null until setEmail is called, and bind draws nothing while it is null.
	 */
	private ContactEmail email;
	private boolean hideIcon = false;

	public ContactDetailsEmail(Context context) {
		super(context);
	}

	@AfterViews
	public void bind() {
		// Exactly one of the two layouts is made visible; with a null email neither visibility is
		// touched.
		if (email != null) {
			if (hideIcon) {
				txtItemWithoutIcon.setText(email.email);
				layItemWithIcon.setVisibility(View.GONE);
				layItemWithoutIcon.setVisibility(View.VISIBLE);
			}
			else {
				txtItemWithIcon.setText(email.email);
				imgIcon.setImageResource(R.drawable.ic_email);
				layItemWithIcon.setVisibility(View.VISIBLE);
				layItemWithoutIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Either layout hands the address to an ACTION_SEND activity, picked in a chooser, as its
	 * single recipient.
	 */
	@Click({R.id.contactDetailsEmailItm_layItemWithIcon, R.id.contactDetailsEmailItm_layItemWithoutIcon})
	public void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email.email });
		getContext().startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void setEmail(ContactEmail email) {
		this.email = email;

		// txtItemWithIcon is null until the child views are bound; in that case the bind that
		// follows inflation picks up the stored email instead.
		if (txtItemWithIcon != null) {
			bind();
		}
	}

	public void hideIcon() {
		hideIcon = true;
		if (txtItemWithIcon != null) {
			bind();
		}
	}
}
