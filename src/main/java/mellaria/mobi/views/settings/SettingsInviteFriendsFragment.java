/*
 * Lets the user pick contacts and invite them, once at least MIN_FRIENDS_TO_INVITE are chosen.
 * ContactsLoader fetches contacts from ContactRepository and filters them on a background thread
 * by search text and by the members-only toggle, then installs a new list adapter. A resume, a
 * search change, a search collapse or a toggle each start a new load. Selected ids live in
 * selectedContactIds, which every new adapter shares and whose observers update the count label
 * and the Send button. send passes the ids to SocialClient, and the reply arrives on the event
 * bus; on success the invite count is saved and the root screen is replaced with the messages
 * screen.
 */
package mellaria.mobi.views.settings;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.utils.StringUtils;
import mellaria.mobi.utils.Toasts;
import mellaria.mobi.views.common.Iconable;
import mellaria.mobi.views.contacts.adapters.SelectContactsListAdapter;
import mellaria.mobi.views.events.ReplaceRootFragmentEvent;
import mellaria.mobi.views.messages.MessagesFragment_;
import mellaria.mobi.views.settings.data.InviteFriendsSelectedContactsCountTxtViewObs;
import mellaria.mobi.views.settings.data.InviteFriendsSendBtnObs;
import mellaria.mobi.views.settings.data.UniqueIdsSizeNotify;
import mellaria.mobi.ws.ClientFailure;
import mellaria.mobi.ws.authentication.events.LoginFailedEvent;
import mellaria.mobi.ws.social.SocialClient;
import mellaria.mobi.ws.social.events.SocialFailEvent;
import mellaria.mobi.ws.social.events.SocialSuccessEvent;

/*
 * The user's contacts
 */
@EFragment(R.layout.frg_settings_invite_friends)
@OptionsMenu(R.menu.menu_invite_friends)
public class SettingsInviteFriendsFragment extends BaseFragment implements Iconable {

	/**
	 * The fewest selected contacts send() accepts. The settings and credits screens compare the
	 * stored invite count against it.
	 */
	public static final int MIN_FRIENDS_TO_INVITE = 5;

	@Inject
	protected SocialClient socialClient;

	@Inject
	protected ContactRepository contactRepository;

	@ViewById(R.id.settingsInvite_pgbLoader)
	protected ProgressBar pgbLoader;

	@ViewById(R.id.settingsInvite_lstContacts)
	protected ListView lstContacts;

	@ViewById(R.id.settingsInvite_txtSelectedCount)
	protected TextView txtSelectedCount;

	@ViewById(R.id.settingsInvite_btnSend)
	protected Button btnSend;

	// State data
	private List<Contact> contactsAll;
	/**
	 * Current search text, where empty means no name filter. ContactsLoader lowercases only its
	 * own copy, so this field keeps the user's casing.
	 */
	private String filter = "";
	/**
	 * While true, ContactsLoader keeps only contacts whose isMellaRia() returns true.
	 */
	private boolean mellaRiaContactOnly = false;
	private SelectContactsListAdapter lstContactsAdapter;
	/**
	 * One set shared by every adapter the loader builds, so selections are not tied to a single
	 * list. The count label and Send button observe it, and send reads its ids.
	 */
	private UniqueIdsSizeNotify selectedContactIds = new UniqueIdsSizeNotify();

    @OptionsMenuItem(R.id.menuSettingsInvite_itmMellariaFilter)
    protected MenuItem menuItmMellariaFilter;

	@OptionsItem(R.id.menuSettingsInvite_itmMellariaFilter)
	public void setMellaRiaContactOnly() {
		// Toggles between all contacts and MellaRia members only. The gray icon marks the
		// members-only state.
		mellaRiaContactOnly = !mellaRiaContactOnly;
		if(mellaRiaContactOnly) {
			menuItmMellariaFilter.setIcon(R.drawable.logo_ppl_notext_gray);
		}
		else {
			menuItmMellariaFilter.setIcon(R.drawable.logo_ppl_notext);
		}

    	// Reloads with the current search text, so the name filter and the members-only filter
    	// apply together.
    	new ContactsLoader().execute(filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_CONTACTS);
		
		// TODO - we just left this view and returned, there may be changes
		new ContactsLoader().execute(filter);
	}

	@AfterViews
	public void bind() {
		// Let the count text and the Send button be aware of changes in item count in Invite List
                
        InviteFriendsSelectedContactsCountTxtViewObs inviteFriendsSelectedContactsCountTxtViewObs = 
        		new InviteFriendsSelectedContactsCountTxtViewObs(txtSelectedCount);
        // Observers are attached here because they need txtSelectedCount and btnSend, which exist
        // only after the views are bound.
        selectedContactIds.addObserver(inviteFriendsSelectedContactsCountTxtViewObs);

        InviteFriendsSendBtnObs inviteFriendsSendBtnObs = new InviteFriendsSendBtnObs(btnSend); 
        selectedContactIds.addObserver(inviteFriendsSendBtnObs);
	}

	/**
	 * Typing and submitting both store the query and start a reload. Returning true tells the
	 * SearchView the event is handled.
	 */
	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String query) {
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Implementation of search
		SearchView searchView = (SearchView) menu.findItem(R.id.menuSettingsInvite_itmSearch).getActionView();
		searchView.setOnQueryTextListener(queryListener);

		// Search text colors
		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		searchAutoComplete.setHintTextColor(Color.WHITE);
		searchAutoComplete.setTextColor(Color.WHITE);
		
		// Whenever you click the search menu item (the magnifier) - then expand and when that is collapsed
		// reset the filter on the list view
		MenuItem menuItem = menu.findItem(R.id.menuSettingsInvite_itmSearch);
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

		    @Override
		    public boolean onMenuItemActionCollapse(MenuItem item) {
		        // Clearing the filter brings back every contact, though the members-only toggle
		        // still applies.
		        filter = "";
				new ContactsLoader().execute(filter);
				    
		        return true; // Return true to collapse action view
		    }

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// The null checks cover a fragment no longer attached to an activity, or an
				// activity without an action bar.
				if(getActivity() != null && getActivity().getActionBar() != null) {
					getActivity().getActionBar().setIcon(R.drawable.ic_menu);
				}
				
				return true;
			}
		});
	}
	
	/**
	 * This AsyncTask loads and filters the contact list in the background
	 */
	private class ContactsLoader extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// show progress
			pgbLoader.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the value passed to execute rather than the field, so later typing does not
			// change what this run filters.
			String filter = params[0];
			
			// The repository is queried only on the first load of this fragment instance; every
			// later load filters the cached contactsAll.
			if (contactsAll == null) {
				contactsAll = contactRepository.getAllExceptMellaRia();
			}

			List<Contact> contacts = contactsAll;

			boolean shouldFilter = !StringUtils.isNullOrEmpty(filter);

			if (shouldFilter) {
				// Matching is a case-insensitive substring test. Example: "AnN" becomes "ann",
				// which matches the full name "Joanna Smith" through "joanna smith".
				filter = filter.toLowerCase();
			}

			// With neither filter active, the cached list itself goes to the adapter without being
			// copied.
			if(shouldFilter || mellaRiaContactOnly) {

				List<Contact> contactsFiltered = new ArrayList<>();

				for (Contact contact : contacts) {
					// Each condition passes automatically when its filter is off, so only the
					// active filters can drop a contact.
					boolean mellaRiaRestraintOk = mellaRiaContactOnly ? contact.isMellaRia() : true;
					boolean nameMatches = shouldFilter ? contact.fullName.toLowerCase().contains(filter) : true;

					if (mellaRiaRestraintOk && nameMatches) {
						contactsFiltered.add(contact);
					}
				}

				contacts = contactsFiltered;
			}

			// The adapter is built on the background thread and stored in the field; onPostExecute
			// then installs it on the main thread.
			lstContactsAdapter = new SelectContactsListAdapter(context, contacts, selectedContactIds);
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			pgbLoader.setVisibility(View.GONE);   // hide progress
			
            // AsyncTask.execute runs tasks one at a time in start order, so the most recently
            // started load sets the adapter left showing.
            lstContacts.setAdapter(lstContactsAdapter);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Invite the selected contacts
	 */
	@Click(R.id.settingsInvite_btnSend)
	public void send() {
		// Check if the user has selected enough friends
		if (selectedContactIds.size() >= MIN_FRIENDS_TO_INVITE) {
			
			showWaiter();

			List<String> contactIds = new ArrayList<>();
			
			String s = "Sending to: ";
			
			// Builds a log line listing every id while copying the ids into the request list.
			for(String id : selectedContactIds.getIds()){
				s += id + " ";

				contactIds.add(id);
			}
			
			Logs.info(s);
			
			// The reply comes back through registerSocialSuccessEvent, registerSocialFailEvent or
			// loginFailedEvent, and each of these hides the waiter shown above.
			socialClient.inviteFriends(contactIds);
		} 
		else {
			Toasts.error(context, R.string.settings_invite_friends_not_enough_error);
		}
	}

	@Subscribe
	public void registerSocialFailEvent(SocialFailEvent registerSocialFailEvent) {
		hideWaiter();
		ClientFailure.ToastsBuilder.clientFailure(this.context, registerSocialFailEvent.getFailure()).build();
	}
	
	@Subscribe
	public void loginFailedEvent(LoginFailedEvent loginFailedEvent) {
		// A LoginFailedEvent also ends the wait, and shows its failure the same way a social
		// failure does.
		hideWaiter();
		ClientFailure.ToastsBuilder.clientFailure(this.context, loginFailedEvent.failure).build();
	}

	@Subscribe
	public void registerSocialSuccessEvent(SocialSuccessEvent registerSocialSuccessEvent) {
		hideWaiter();
		Toasts.ok(context, R.string.settings_invite_friends_success);
		
		// Saves the invite count reported by the server, not the size of the selection. The
		// settings and credits screens compare this value with MIN_FRIENDS_TO_INVITE.
		SharedPrefs.editInt(context, Prefs.INVITED_FRIENDS, registerSocialSuccessEvent.socialCreditView.inviteFriends);

		// Return to root
		bus.post(new ReplaceRootFragmentEvent(MessagesFragment_.builder().build()));
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_ab_profile;
	}
}
