/*
 * Contact list whose rows each carry a checkbox that edits a shared set of selected contact ids.
 * The set is passed in, so the ids added and removed here are seen by its owner, and getView reads
 * the set back to tick each row. The click listener is attached once per inflated row and rows are
 * reused, so the contact id travels in the checkbox tag rather than in the listener.
 */
package mellaria.mobi.views.contacts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.views.settings.data.UniqueIdsSizeNotify;

public class SelectContactsListAdapter extends BaseAdapter {
	private List<Contact> contacts = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Holds the ids of checked contacts; membership, not position, decides whether a row is
	 * ticked, so the selection survives scrolling.
	 */
	private UniqueIdsSizeNotify selectedContactIds = null;

	public SelectContactsListAdapter(final Context context, final List<Contact> contacts,
	        final UniqueIdsSizeNotify selectedContacts) {
		this.context = context;
		this.contacts = contacts;
		this.selectedContactIds = selectedContacts;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Contact contact = this.contacts.get(position);

		SelectContactViewHolder holder = null;

		if (convertView == null) {
			holder = new SelectContactViewHolder();
			convertView = inflater.inflate(R.layout.itm_lst_contacts_select, parent, false);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.contactsSelectItm_txtTitle);
			holder.imgMellaRia = (ImageView) convertView.findViewById(R.id.contactsSelectItm_imgMellaRia);
			holder.imgStarred = (ImageView) convertView.findViewById(R.id.contactsSelectItm_imgStarred);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.contactsSelectItm_cbSelect);
			// Created only when a row is first inflated and kept when the row is reused.
			holder.cbSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final CheckBox cb = (CheckBox) v;
					// The checkbox tag holds the id of the contact currently shown in this row
					final String contactId = (String) cb.getTag();
					if (cb.isChecked()) {
						// The logged position is the one captured when this row was inflated, not
						// the row's current position; the id comes from the tag and is current.
						Logs.debug("Position " + position + " Adding " + contactId);
						selectedContactIds.add(contactId);
					} else {
						Logs.debug("Position " + position + " Removing " + contactId);
						selectedContactIds.remove(contactId);
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (SelectContactViewHolder) convertView.getTag();
		}

		// Must be set on every bind so the listener reads this contact's id; e.g. a row built for
		// position 0 and reused for position 12 reports the id of the contact at position 12.
		holder.cbSelect.setTag(contact.id);
		holder.txtTitle.setText(contact.fullName);

		if (contact.mellariaUserId!=null) {
			holder.imgMellaRia.setVisibility(View.VISIBLE);
		} else {
			holder.imgMellaRia.setVisibility(View.GONE);
		}

		if (contact.isStarred) {
			holder.imgStarred.setVisibility(View.VISIBLE);
		} else {
			holder.imgStarred.setVisibility(View.GONE);
		}

		// Both states are set so a reused row drops the last contact's tick. These setChecked
		// calls don't fire the OnClickListener, so they leave the selection set unchanged.
		if (selectedContactIds.contains(contact.id)) {
			holder.cbSelect.setChecked(true);
		} else {
			holder.cbSelect.setChecked(false);
		}

		return convertView;
	}

	static class SelectContactViewHolder {
		TextView txtTitle;
		ImageView imgMellaRia;
		ImageView imgStarred;
		CheckBox cbSelect;
	}
}
