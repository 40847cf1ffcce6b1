/*
 * Feeds a list with one row per Contact from the given list, reusing inflated itm_lst_contacts
 * rows through a holder kept in each row's tag. getView looks up the contact by position, reuses
 * or builds a row, then sets the title and both icons again.
 */
package mellaria.mobi.views.contacts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;

public class ContactsListAdapter extends BaseAdapter {
	/**
	 * Kept by reference and read on every call, so getCount and getView always see the caller's
	 * current list contents.
	 */
	private List<Contact> contacts = null;
	private Context context = null;
	private LayoutInflater inflater = null;

	public ContactsListAdapter(final Context context, final List<Contact> contacts) {
		this.context = context;
		this.contacts = contacts;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(final int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so an id names a slot, not a contact: after reordering,
		// the same id maps to another contact.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Contact contact = this.contacts.get(position);

		ContactViewHolder holder = null;

		if (convertView == null) {
			holder = new ContactViewHolder();
			// Passing the parent with attachToRoot false gives the row its layout params without
			// adding it, since the list adds the row itself.
			convertView = inflater.inflate(R.layout.itm_lst_contacts, parent, false);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.contactsItm_txtTitle);
			holder.imgMellaRia = (ImageView) convertView.findViewById(R.id.contactsItm_imgMellaRia);
			holder.imgStarred = (ImageView) convertView.findViewById(R.id.contactsItm_imgStarred);

			convertView.setTag(holder);
		} else {
			// A reused row already carries its holder, so the three findViewById lookups run only
			// once per inflated row.
			holder = (ContactViewHolder) convertView.getTag();
		}

		holder.txtTitle.setText(contact.fullName);

		// Each branch sets visibility explicitly because a reused row keeps the last contact's
		// state; e.g. a starred contact's row reused for an unstarred one would otherwise still
		// show the star.
		if (contact.mellariaUserId != null) {
			holder.imgMellaRia.setVisibility(View.VISIBLE);
		} else {
			holder.imgMellaRia.setVisibility(View.GONE);
		}

		if (contact.isStarred) {
			holder.imgStarred.setVisibility(View.VISIBLE);
		} else {
			holder.imgStarred.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ContactViewHolder {
		TextView txtTitle;
		ImageView imgMellaRia;
		ImageView imgStarred;
	}
}
