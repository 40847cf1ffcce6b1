/*
 * Contact list screen whose rows open ContactDetailsFragment through a ShowFragmentEvent on the
 * bus. The search text and the mellaria toggle are kept in fields. Each change, every resume and
 * each refresh or clear event starts a new ContactsLoader task. The task shows the progress bar,
 * reads the full list into contactsAll only when that cache is null, filters a copy in the
 * background and sets a new adapter when it is done.
 */
package mellaria.mobi.views.contacts;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.sync.contacts.events.ContactsRefreshEvent;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.views.contacts.adapters.ContactsListAdapter;
import mellaria.mobi.views.events.ShowFragmentEvent;

/**
 * Contact list with text search and a toggle that keeps only mellaria contacts. Every change
 * reloads the list through ContactsLoader.
 */
@EFragment(R.layout.frg_contacts)
@OptionsMenu(R.menu.menu_contacts)
public class ContactsFragment extends BaseFragment {

	private final static String TAG = "[Contacts]";

	@Inject
	protected ContactRepository contactRepository;

	@ViewById(R.id.contacts_lstContacts)
	protected ListView lstContacts;

	@ViewById(R.id.contacts_pgbLoader)
	protected ProgressBar pgbLoader;

	private ContactsListAdapter lstContactsAdapter;
	/**
	 * Current search text; empty means no name filtering. It is kept across resumes, so coming
	 * back to the screen reloads with the same search.
	 */
	private String filter = "";
	private boolean mellaRiaContactOnly = false;
	/**
	 * Cache of the unfiltered list; null forces the next loader run to read the repository.
	 */
	private List<Contact> contactsAll;

	@OptionsMenuItem(R.id.menuContacts_itmMellariaFilter)
	protected MenuItem itmMellariaFilter;

	@OptionsItem(R.id.menuContacts_itmMellariaFilter)
	public void setMellaRiaContactOnly() {
		// The flag is flipped first, so both the icon and the reload see the new value; the blue
		// icon marks the filter as on.
		mellaRiaContactOnly = !mellaRiaContactOnly;

		if (mellaRiaContactOnly) {
			itmMellariaFilter.setIcon(R.drawable.ic_ab_ppl_icon_blue);
		}
		else {
			itmMellariaFilter.setIcon(R.drawable.ic_ab_ppl_icon);
		}

		//update list
		new ContactsLoader().execute(filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_CONTACTS);

		// Runs on every resume, so the list is rebuilt each time the screen comes back, from the
		// cache when it is filled.
		new ContactsLoader().execute(filter);
	}

	@AfterViews
	public void bind() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		final SearchView searchView = (SearchView) menu.findItem(R.id.menuContacts_itmMenuSearch).getActionView();
		searchView.setOnQueryTextListener(queryListener);

		SearchAutoComplete searchAutoComplete = (SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		searchAutoComplete.setHintTextColor(Color.WHITE);
		searchAutoComplete.setTextColor(Color.WHITE);

		MenuItem menuItem = menu.findItem(R.id.menuContacts_itmMenuSearch);
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

			public boolean onMenuItemActionExpand(MenuItem item) {
				// Checks for an activity that is detached or has no native action bar before
				// swapping the icon while search is open.
				if (getActivity() != null && getActivity().getActionBar() != null)
					getActivity().getActionBar().setIcon(R.drawable.ic_menu);

				return true;
			}

			// Collapsing clears the text filter only; the mellaria toggle keeps its state.
			public boolean onMenuItemActionCollapse(MenuItem item) {
				//Clear the search and reload the full list
				filter = "";
				new ContactsLoader().execute(filter);
				return true;
			}
		});
	}

	@ItemClick(R.id.contacts_lstContacts)
	public void showDetails(final int position) {
		// Reads from the adapter currently set, which holds the filtered list, so the position
		// maps to the visible row.
		Contact contact = (Contact) lstContacts.getAdapter().getItem(position);
		bus.post(new ShowFragmentEvent(ContactDetailsFragment_.builder().contactId(contact.id).build()));
	}

	@Subscribe
	public void onContactsClearEvent(ContactsClearEvent e) {
		Logs.debug(TAG, "[onContactsClearEvent]");
		contactsAll = null;

		// Reloads with an empty filter while the filter field keeps its text; the mellaria toggle
		// still applies inside the task.
		new ContactsLoader().execute("");
	}

	@Subscribe
	public void onContactsRefreshEvent(ContactsRefreshEvent e) {
		Logs.debug(TAG, "[onContactsRefreshEvent]");
		contactsAll = null;

		// Same reload as for a clear event: dropping the cache makes the task read the repository
		// again.
		new ContactsLoader().execute("");
	}

	/**
	 * Listener to check the change of values inside the search used in the action bar
	 */
	private final OnQueryTextListener queryListener = new OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String query) {
			// Each keystroke starts its own task; earlier tasks keep running, and whichever
			// finishes last sets the adapter.
			filter = query;

			new ContactsLoader().execute(filter);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			filter = query;
			new ContactsLoader().execute(filter);

			return true;
		}
	};

	private class ContactsLoader extends AsyncTask<String, Void, String> {

		/**
		 * Start time in milliseconds, set in onPreExecute and used to log how long the task took.
		 */
		long timeStart = 0;

		@Override
		protected void onPreExecute() {
			Logs.debug(TAG, "[ContactsLoader][onPreExecute]");

			//Start the measuring of time
			timeStart = System.currentTimeMillis();

			// The list stays hidden until onPostExecute sets the new adapter.
			pgbLoader.setVisibility(View.VISIBLE);
			lstContacts.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			String filter = params[0];

			// The repository is read once per cache invalidation; later runs only filter the
			// cached list.
			// Read once into a local, since a clear event on the UI thread may null the field.
			List<Contact> contacts = contactsAll;
			if (contacts == null)
				contactsAll = contacts = contactRepository.getAllNoDetails();

			// Filtering runs only when there is search text or the toggle is on; otherwise the
			// cached list itself goes to the adapter.
			if (!StringUtils.isNullOrEmpty(filter) || mellaRiaContactOnly) {
				boolean shouldFilter = false;
				// Matching is a case-insensitive substring test: the filter "ann" matches "Joanne"
				// because both sides are lowercased.
				if (!StringUtils.isNullOrEmpty(filter)) {
					shouldFilter = true;
					//Checking contact name - makes it lower case
					filter = filter.toLowerCase();
				}

				List<Contact> contactsFiltered = new ArrayList<Contact>();

				for (Contact contact : contacts) {
					// Each check starts as passing, so a filter that is off never excludes anyone;
					// a contact is kept only when both checks pass.
					boolean mellaRiaRestrainctOk = true;
					boolean nameMatches = true;

					if (mellaRiaContactOnly)
						mellaRiaRestrainctOk = contact.isMellaRia();

					if (shouldFilter)
						nameMatches = contact.fullName.toLowerCase().contains(filter);

					if (mellaRiaRestrainctOk && nameMatches)
						contactsFiltered.add(contact);
				}

				contacts = contactsFiltered;
			}

			// The adapter is only built here; it is set on the list in onPostExecute, on the UI
			// thread.
			lstContactsAdapter = new ContactsListAdapter(context, contacts);

			// onPostExecute does not read this result string.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			pgbLoader.setVisibility(View.GONE);
			lstContacts.setVisibility(View.VISIBLE);

			lstContacts.setAdapter(lstContactsAdapter);

			//End of the measuring of time
			long timeEnd = System.currentTimeMillis();
			// The logged time spans from onPreExecute to the adapter swap, including any
			// repository read.
			Logs.debug(TAG, "[ContactsLoader][onPostExecute] execution time: " + (timeEnd - timeStart) + " ms");
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}

}
