/*
 * Lists contacts and narrows them with a case-insensitive substring match on the full name. The
 * list passed in stays in contactsBackup, while contacts is the list currently shown and is
 * replaced by each filter result. A filter run calls the listener's onFilterStart in
 * performFiltering and onFilterEnd in publishResults, so the two bracket each run. Every row is a
 * ConnectItem built fresh for its contact.
 */
package mellaria.mobi.views.messages.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.views.connect.ConnectItem;
import mellaria.mobi.views.connect.ConnectItem_;

public class MessagesThreadContactsAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<Contact> contacts;
	/**
	 * Source list that every filter run searches; an empty constraint restores it as the shown
	 * list.
	 */
	private List<Contact> contactsBackup;

	private ConnectContactAdapterFilter adapterFilter;
	private FilterListener filterListener;
	
	public MessagesThreadContactsAdapter(Context context, List<Contact> contacts, FilterListener filterListener) {
		this.context = context;
		this.contacts = contacts;
		this.contactsBackup = this.contacts;
		this.filterListener = filterListener;
	}

	@Override
	public int getCount() {
		// Counts the shown list, which after filtering can be shorter than the backup.
		return this.contacts.size();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		Contact contact = this.contacts.get(position);
		
		// A new row is built on every call; convertView is not reused.
		ConnectItem item = ConnectItem_.build(this.context);
		item.setContact(contact);
		
		return item;
	}
	
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public Object getItem(int pos) {
		return this.contacts.get(pos);
	}
		
	@Override
	public Filter getFilter() {

		// Created on first request and kept, so every call returns the same filter.
		if (adapterFilter == null) {
			adapterFilter = new ConnectContactAdapterFilter();
		}
		
		return adapterFilter;
	}

	/**
	 * Adapter filter for searching items locally
	 */
	private class ConnectContactAdapterFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			// performFiltering runs on the Filter's worker thread, so the listener is called off
			// the UI thread here.
			filterListener.onFilterStart();
			
			if (constraint == null || constraint.length() == 0) {
				Logs.debug("No constraint");
				results.values = contactsBackup;
				results.count = contactsBackup.size();
			} 
			else {
				Logs.debug("Constraint");
				// Constraint and name are both lowercased with the default locale; for example,
				// typing "AN" matches any full name containing "an", "An" or "AN".
				String filterConstraint = constraint.toString().toLowerCase(Locale.getDefault());
				
				final List<Contact> filteredList = new ArrayList<Contact>();
				Contact temp;
				String fullName;
				
				for (int i=0 ; i < contactsBackup.size() ; i++) {
					
					temp = contactsBackup.get(i);
					
					fullName = temp.fullName.toLowerCase(Locale.getDefault());
					
					if (fullName.contains(filterConstraint)) {
						filteredList.add(temp);
					}
					
				}
				
				results.values = filteredList;
				results.count = filteredList.size();
			}
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
		
			// Every result replaces contacts. With zero matches the list is only invalidated.
			if (results.count == 0) {
				Logs.debug("Nothing to publish");
				contacts = (List<Contact>) results.values;
				// Zero matches tell the list the data is invalid instead of changed.
				notifyDataSetInvalidated();
			} else {
				Logs.debug(results.count + " results published");
				contacts = (List<Contact>) results.values;
				notifyDataSetChanged();
			}
			
			// Called after the shown list is swapped, ending the run that onFilterStart began.
			filterListener.onFilterEnd();
		}
		
	}
	
	/**
	 * Callbacks around one filter run: start before matching, end after the result is published.
	 */
	public interface FilterListener {
		public void onFilterStart();
		public void onFilterEnd();
	}
}
