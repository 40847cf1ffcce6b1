/*
 * Shows the SMS threads in a ListView with pull-to-refresh and reloads them whenever the fragment
 * resumes, an SMS bus event arrives or the user swipes. Every reload starts a MessagesLoader. Its
 * onPreExecute shows the spinner, its doInBackground builds a MessagesListAdapter from
 * smsRepository, and its onPostExecute attaches that adapter on the UI thread and hides the
 * spinner. The event handlers and the loader share the cached threads list and the
 * shouldUpdateThreads flag. Tapping a row or the compose item posts a ShowFragmentEvent that opens
 * a thread fragment.
 */
package mellaria.mobi.views.messages;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import mellaria.mobi.R;
import mellaria.mobi.injects.base.BaseFragment;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.messages.events.SmsClearEvent;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsRefreshEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;
import mellaria.mobi.utils.Analytics;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.messages.adaptors.MessagesListAdapter;

@OptionsMenu(R.menu.menu_messages)
@EFragment(R.layout.frg_messages)
public class MessagesFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = "[Messages]";
    /**
     * The event handlers set this before reloading, and the loader clears it once it has re-read
     * the cached threads.
     */
    private boolean shouldUpdateThreads = false;

    @Inject
    protected SmsRepository smsRepository;

    @Inject
    protected ContactRepository contactRepository;

    @ViewById(R.id.messages_lstMessages)
    protected ListView lstMessages;

    @ViewById(R.id.messages_laySwipeRefresh)
    protected SwipeRefreshLayout laySwipeRefresh;

    /**
     * Replaced in the background on each load and only attached in onPostExecute, so showDetails
     * reads rows from the last adapter put on the list.
     */
    private MessagesListAdapter lstMessagesAdapter;

    /**
     * Stays null until the first load. After that it is reused until shouldUpdateThreads marks it
     * stale.
     */
    private List<Sms> threads;

    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_MESSAGES);

        // Reloading on every resume means changes made while the fragment was hidden show up when
        // it returns.
        displayMessages();
    }

    @AfterViews
    public void bind()
    {
        laySwipeRefresh.setOnRefreshListener(this);

        laySwipeRefresh.setColorSchemeResources(
                R.color.white,
                R.color.white_transparent,
                R.color.white,
                R.color.white_transparent);
    }

    public void displayMessages()
    {
        // The empty-string argument is never read by doInBackground.
        new MessagesLoader().execute("");
    }

    @OptionsItem(R.id.menu_messages_compose)
    public void createSms()
    {
        // An empty phone number with no contact opens the thread screen for a new message.
        bus.post(new ShowFragmentEvent(MessagesThreadFragment_
                .builder()
                .phoneNumber("")
                .build()));
    }

    @ItemClick(R.id.messages_lstMessages)
    public void showDetails(int position)
    {
        Sms sms = lstMessagesAdapter.getItem(position);
        // The contact is looked up by the row's contactId and passed on as returned, together with
        // the row's phone number.
        Contact contact = contactRepository.get(sms.contactId);

        bus.post(new ShowFragmentEvent(MessagesThreadFragment_
                .builder()
                .contact(contact)
                .phoneNumber(sms.phoneNumber)
                .build()));
    }

    @Subscribe
    public void onSmsReceivedEvent(SmsReceivedEvent smsReceivedEvent)
    {
        // Marking the cache stale makes the next loader query the repository again instead of
        // keeping the old threads. The other event handlers below do the same.
        shouldUpdateThreads = true;
        displayMessages();
    }

    @Subscribe
    public void onSmsSentEvent(SmsSentEvent smsSentEvent)
    {
        shouldUpdateThreads = true;
        displayMessages();
    }

    @Subscribe
    public void onSmsDeletedEvent(SmsDeletedEvent smsDeletedEvent)
    {
        shouldUpdateThreads = true;
        displayMessages();
    }

    @Subscribe
    public void onSmsClearEvent(SmsClearEvent smsClearEvent)
    {
        Logs.debug(TAG, "[onSmsClearEvent]");
        shouldUpdateThreads = true;
        displayMessages();
    }

    @Subscribe
    public void onSmsRefreshEvent(SmsRefreshEvent smsRefreshEvent)
    {
        Logs.debug(TAG, "[onSmsRefreshEvent]");
        shouldUpdateThreads = true;
        displayMessages();
    }

    @Override
    public void onRefresh()
    {
        // Asks for an immediate SMS sync, then reloads the list from the repository. Unlike the
        // event handlers, it leaves shouldUpdateThreads unchanged.
        SyncUtils.syncSmsNow(context);
        new MessagesLoader().execute("");
    }

    private class MessagesLoader extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background work, so the spinner shows for every
            // load, not only for swipes.
            laySwipeRefresh.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // For example, on the first load threads is null, so it is read. After an
            // SmsReceivedEvent the flag is true, so it is read again and the flag is reset.
            if (threads == null || shouldUpdateThreads)
            {
                threads = smsRepository.getThreads();
                shouldUpdateThreads = false;
            }

            // The adapter is built from a separate getThreads call, not from the cached list.
            lstMessagesAdapter = new MessagesListAdapter(context, smsRepository.getThreads());

            // onPostExecute ignores this result and only uses the fields set above.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Swapping the adapter on the UI thread replaces the whole list with the newly loaded
            // threads.
            lstMessages.setAdapter(lstMessagesAdapter);
            laySwipeRefresh.setRefreshing(false);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
    }
}
