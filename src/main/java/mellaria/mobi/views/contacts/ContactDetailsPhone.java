/*
 * Detail row for one phone number with call and SMS actions. Calls go through PhoneUtils, and SMS
 * posts an event on the app bus asking to show the messages screen with a thread for this contact
 * and number. setPhone rebinds at once when the child views already exist; otherwise bind runs
 * after they are bound.
 */
package mellaria.mobi.views.contacts;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.views.events.ShowRootPlusFragmentEvent;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.messages.MessagesThreadFragment_;

@EViewGroup(R.layout.itm_contact_details_phone)
public class ContactDetailsPhone extends LinearLayout {

	@ViewById(R.id.contactDetailsPhoneItm_layItem)
	protected RelativeLayout layItem;
	@ViewById(R.id.contactDetailsPhoneItm_txtItem)
	protected TextView txtItem;
	@ViewById(R.id.contactDetailsPhoneItm_imgIcon)
	protected ImageView imgIcon;
	@ViewById(R.id.contactDetailsPhoneItm_layActions)
	protected RelativeLayout layActions;

	private ContactPhone phone;
	private Contact contact;

	public ContactDetailsPhone(Context context) {
		super(context);
	}

	@AfterViews
	public void bind() {
		// Orientation is set on every bind, so it holds whichever path calls bind first.
		this.setOrientation(LinearLayout.VERTICAL);

		// A null phone leaves the text and icon as inflated.
		if (phone != null) {
			txtItem.setText(phone.phoneNumber);
			imgIcon.setImageResource(R.drawable.ic_phone);
		}
	}

	@Click(R.id.contactDetailsPhoneItm_imgCall)
	public void callNumber() {
		PhoneUtils.call(getContext(), phone.phoneNumber);
	}

	@Click(R.id.contactDetailsPhoneItm_imgSms)
	public void sendSms() {
		//Show the message fragment
		Bus bus = AppBus.getInstance();
		// The event carries a new messages fragment plus a thread fragment built from the stored
		// contact and number. setContact must run before this, or the thread is built with a null
		// contact.
		bus.post(new ShowRootPlusFragmentEvent(new MessagesFragment_(), MessagesThreadFragment_.builder().contact(this.contact).phoneNumber(phone.phoneNumber).build()));
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setPhone(ContactPhone phone) {
		this.phone = phone;

		// txtItem stays null until the views are bound, so an early setPhone only stores the
		// phone.
		if (txtItem != null) {
			bind();
		}
	}
}
