/*
 * Contact search screen built around an autocomplete field. After the views are bound, bind
 * attaches the pick listener and starts ConnectLoader. ConnectLoader reads every contact on a
 * worker thread, wraps them in a ConnectContactAdapter and sets that adapter on the field. A
 * ContactsClearEvent repeats the same load. While the adapter filters, its FilterListener
 * callbacks swap the search icon for the progress bar and back. Picking a contact posts a
 * navigation event to its details, clears the field and may send a Mixpanel event.
 */
package mellaria.mobi.views.connect;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.MixpanelUtils;
import mellaria.mobi.views.connect.adapters.ConnectContactAdapter;
import mellaria.mobi.views.connect.adapters.ConnectContactAdapter.FilterListener;
import mellaria.mobi.views.contacts.ContactDetailsFragment_;
import mellaria.mobi.views.contacts.ContactsFragment_;
import mellaria.mobi.views.events.ShowRootPlusFragmentEvent;

@EFragment(R.layout.frg_connect)
public class ConnectFragment extends BaseFragment implements FilterListener {

	private static final String TAG = "[Connect]";

	@Inject
	protected ContactRepository contactRepository;

	@ViewById(R.id.connect_atcConnect)
	protected AutoCompleteTextView atcConnect;

	@ViewById(R.id.connect_imgSearch)
	protected ImageView imgSearch;

	@ViewById(R.id.connect_pgbLoader)
	protected ProgressBar pgbLoader;

	private ConnectContactAdapter atcConnectAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// Records a view of the connect screen on every resume, not only on the first show.
		Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_CONNECT);
	}

	@AfterViews
	public void bind() {
		atcConnect.setOnItemClickListener(contactPickedListener);
		// The fragment itself is passed as the FilterListener and arrives as params[0] in
		// doInBackground.
		new ConnectLoader().execute(this);
	}

	OnItemClickListener contactPickedListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter's current, possibly filtered, list, so position is
			// mapped through getItem.
			Contact contact = (Contact) parent.getItemAtPosition(position);
			bus.post(new ShowRootPlusFragmentEvent(new ContactsFragment_(), ContactDetailsFragment_.builder()
					.contactId(contact.id).build()));
			atcConnect.setText("");
			// Navigation is already posted, so skipping here only drops tracking: for ignored
			// users or a detached fragment.
			if (MixpanelUtils.ignoreUserForMixpanel(context) || getActivity() == null
					|| getActivity().getApplicationContext() == null)
				return;

			MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getActivity().getApplicationContext().getString(
					R.string.mixpanel_token));
			JSONObject props = new JSONObject();
			try {
				// If put fails, the error goes to ExceptionsHandler and the event is still tracked
				// without the DateTime property.
				props.put("DateTime", new Date());
			} catch (JSONException e) {
				ExceptionsHandler.handle(e);
			}
			mixpanel.track("[App] User picked a contact from the connect page", props);

		}
	};

	@UiThread
	@Override
	public void onFilterStart() {
		imgSearch.setVisibility(ImageView.INVISIBLE);
		pgbLoader.setVisibility(ProgressBar.VISIBLE);
	}

	@UiThread
	@Override
	public void onFilterEnd() {
		imgSearch.setVisibility(ImageView.VISIBLE);
		pgbLoader.setVisibility(ProgressBar.INVISIBLE);
	}

	@Subscribe
	public void onContactsClearEvent(ContactsClearEvent event) {
		Logs.debug(TAG, "[onContactsClearEvent]");
		// Rebuilds the adapter from contactRepository.getAll().
		new ConnectLoader().execute(this);
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread around doInBackground. The String
	 * result is not used beyond completion.
	 */
	private class ConnectLoader extends AsyncTask<FilterListener, Void, String> {

		@Override
		protected void onPreExecute() {
			imgSearch.setVisibility(ImageView.INVISIBLE);
			pgbLoader.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(FilterListener... params) {
			// The field is written on the worker thread and read only in onPostExecute, after the
			// background step has finished.
			atcConnectAdapter = new ConnectContactAdapter(context, contactRepository.getAll(), params[0]);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			imgSearch.setVisibility(ImageView.VISIBLE);
			pgbLoader.setVisibility(ProgressBar.INVISIBLE);
			atcConnect.setAdapter(atcConnectAdapter);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
