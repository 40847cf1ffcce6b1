/*
 * Dropdown adapter for the connect field. It keeps contactsBackup as the full list and contacts as
 * the list shown; both start as the same list object. The filter matches a case-insensitive
 * substring of fullName against the full list. publishResults swaps the shown list and notifies
 * observers. Every filter run is bracketed by the FilterListener's onFilterStart and onFilterEnd.
 */
package mellaria.mobi.views.connect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.StringUtils;

public class ConnectContactAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<Contact> contacts;
	/**
	 * Never reassigned, so each filter pass starts from the full list, whatever the previous
	 * result was.
	 */
	private List<Contact> contactsBackup;
	private LayoutInflater inflater = null;
	private ConnectContactAdapterFilter adapterFilter;
	private FilterListener filterListener;

	public ConnectContactAdapter(Context context, List<Contact> contacts, FilterListener filterListener) {
		this.context = context;
		this.contacts = contacts;
		this.contactsBackup = contacts;
		this.filterListener = filterListener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = contacts.get(position);
		ContactViewHolder holder;

		// Recycled rows reuse the holder stored in their tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView == null) {

			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.itm_connect, parent, false);

			holder.txtName = (TextView) convertView.findViewById(R.id.connectItm_txtName);
			holder.imgMellaRia = (ImageView) convertView.findViewById(R.id.connectItm_imgMellaRia);
			holder.imgStarred = (ImageView) convertView.findViewById(R.id.connectItm_imgStarred);

			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		if (contact == null || contact.fullName == null)
			Logs.debug("CONTACT IS NULLLLLLL");
		if (holder == null)
			Logs.debug("VIEW HOLDER IS NULLLLLLL");
		if (holder.txtName == null)
			Logs.debug("TEXT NAME IS NULLLLLLL");

		holder.txtName.setText(contact.fullName);
		
		// Only a non-empty id shows the marker.
		if (!StringUtils.isNullOrEmpty(contact.mellariaUserId)) {
			holder.imgMellaRia.setVisibility(ImageView.VISIBLE);
		} else {
			holder.imgMellaRia.setVisibility(ImageView.GONE);
		}
		
		if (contact.isStarred) {
			holder.imgStarred.setVisibility(ImageView.VISIBLE);
		} else {
			holder.imgStarred.setVisibility(ImageView.GONE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position in the current list, so it changes when the filter changes.
		return pos;
	}

	@Override
	public Object getItem(int pos) {
		return contacts.get(pos);
	}

	@Override
	public Filter getFilter() {
		// One filter instance is created lazily and reused for every query.
		if (adapterFilter == null) {
			adapterFilter = new ConnectContactAdapterFilter();
		}
		return adapterFilter;
	}

	static class ContactViewHolder {
		TextView txtName;
		ImageView imgMellaRia;
		ImageView imgStarred;
	}
	
	

	private class ConnectContactAdapterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			filterListener.onFilterStart();

			// A null or empty constraint restores the whole backup list.
			if (constraint == null || constraint.length() == 0) {
				Logs.debug("No constraint");

				results.values = contactsBackup;
				results.count = contactsBackup.size();

			} else {
				Logs.debug("Constraint");

				// Both sides are lowercased with the default locale; for example "Ann" becomes
				// "ann" and matches "Joanna Smith" because "joanna smith" contains it.
				String filterString = constraint.toString().toLowerCase(Locale.getDefault());
				ArrayList<Contact> filteredList = new ArrayList<Contact>();
				for (Contact contact : contactsBackup) {
					// contacts without a name never match
					if (contact.fullName != null
							&& contact.fullName.toLowerCase(Locale.getDefault()).contains(filterString)) {
						filteredList.add(contact);
					}
				}

				results.values = filteredList;
				results.count = filteredList.size();

			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread. Every result replaces contacts; a count of 0 only
			// invalidates the data set.
			if (results.count == 0) {
				Logs.debug("Nothing to publish");
				contacts = (List<Contact>) results.values;

				notifyDataSetInvalidated();
			} else {
				Logs.debug(results.count + " results published");

				contacts = (List<Contact>) results.values;
				notifyDataSetChanged();
			}

			// Called after the list swap and notification, so the listener sees the new data when
			// it resets its loading state.
			filterListener.onFilterEnd();
		}

	}

	/**
	 * Notified when a filter pass starts and ends; onFilterStart is called from the filtering
	 * thread.
	 */
	public interface FilterListener {
		public void onFilterStart();

		public void onFilterEnd();
	}

}
