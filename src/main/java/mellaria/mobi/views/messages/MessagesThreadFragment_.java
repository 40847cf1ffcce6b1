/*
 * Wires MessagesThreadFragment to the frg_messages_thread layout and to its arguments. A caller
 * builds it with builder(), whose setters put the phone number, contact and extra text under the
 * ARG keys. onCreate copies any present keys into the parent's fields before the parent's own
 * onCreate runs. After the view exists, onViewChanged resolves seven views, binds the send button
 * and calls bind(). The Otto handlers forward unchanged, and the four loader and filter callbacks
 * are posted to the main thread so callers on any thread may invoke them.
 */
package mellaria.mobi.views.messages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.sync.messages.events.SmsClearEvent;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;
import mellaria.mobi.sync.messages.events.SmsSyncSentEvent;

public final class MessagesThreadFragment_ extends MessagesThreadFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so a renamed key
     * must match in both places.
     */
    public static final String PHONE_NUMBER_ARG = "phoneNumber";
    public static final String CONTACT_ARG = "contact";
    public static final String EXTRA_TEXT_ARG = "extraText";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped to this instance's own while init_ registers the
        // listener, then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null when no root exists, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if non-null; otherwise the layout is inflated with
        // attachToRoot false for the fragment manager to attach.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_messages_thread, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later lookups return null rather than searching the destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected inside init_, which runs before super.onCreate, so the parent
        // already sees phoneNumber, contact and extraText in its own onCreate.
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment, so lookups resolve against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessagesThreadFragment_.FragmentBuilder_ builder() {
        return new MessagesThreadFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pgbLoader = ((ProgressBar) hasViews.findViewById(R.id.messagesThread_pgbLoader));
        txtTitle = ((TextView) hasViews.findViewById(R.id.messagesThread_txtTitle));
        imgMellaRia = ((ImageView) hasViews.findViewById(R.id.messagesThread_imgMellaRia));
        lstMessagesThread = ((ListView) hasViews.findViewById(R.id.messagesThread_lstMessagesThread));
        edtText = ((EditText) hasViews.findViewById(R.id.messagesThread_edtText));
        atcTitle = ((AutoCompleteTextView) hasViews.findViewById(R.id.messagesThread_atcTitle));
        // The sent-message view is cast to MessagesThreadListItem, so the layout must declare that
        // type under this id or the cast throws ClassCastException.
        mtiMessageSent = ((MessagesThreadListItem) hasViews.findViewById(R.id.messagesThread_mtiMessageSent));
        View view_btnSend = hasViews.findViewById(R.id.messagesThread_btnSend);
        // A missing button id leaves sending unbound, but the other fields and bind() are still
        // processed.
        if (view_btnSend != null) {
            view_btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MessagesThreadFragment_.this.sendMessage();
                }

            });
        }
        // Called only after all seven fields and the send listener are set.
        bind();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments bundle, as when the fragment is constructed directly rather than
        // through the builder, no field is touched.
        if (args_ != null) {
            // Each field is overwritten only when its key is present. For example,
            // builder().phoneNumber(n).build() stores one key, so contact and extraText keep their
            // existing values.
            if (args_.containsKey(PHONE_NUMBER_ARG)) {
                phoneNumber = args_.getString(PHONE_NUMBER_ARG);
            }
            if (args_.containsKey(CONTACT_ARG)) {
                // The stored value comes back as Serializable and is cast, so it must be a
                // Contact.
                contact = ((Contact) args_.getSerializable(CONTACT_ARG));
            }
            if (args_.containsKey(EXTRA_TEXT_ARG)) {
                extraText = args_.getString(EXTRA_TEXT_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu_empty resource is inflated before the parent's callback runs.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Subscribe
    public void onSmsReceived(SmsReceivedEvent event) {
        super.onSmsReceived(event);
    }

    @Override
    @Subscribe
    public void onSmsSent(SmsSentEvent event) {
        super.onSmsSent(event);
    }

    @Override
    @Subscribe
    public void onSmsDeleted(SmsDeletedEvent event) {
        super.onSmsDeleted(event);
    }

    @Override
    @Subscribe
    public void onSmsSyncSentEvent(SmsSyncSentEvent event) {
        super.onSmsSyncSentEvent(event);
    }

    @Override
    @Subscribe
    public void onSmsClearEvent(SmsClearEvent event) {
        super.onSmsClearEvent(event);
    }

    @Override
    public void msgLoaderUIPreExecute() {
        // Posting defers the parent's method to a later loop pass even when already on the main
        // thread. Posts made from one thread run in the order made.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessagesThreadFragment_.super.msgLoaderUIPreExecute();
            }

        });
    }

    @Override
    public void msgLoaderUIPostExecute(final String title) {
        // title is captured as a final parameter so the Runnable can hand it to the parent when it
        // runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessagesThreadFragment_.super.msgLoaderUIPostExecute(title);
            }

        });
    }

    @Override
    public void onFilterStart() {
        // The filter callbacks follow the same pattern: the parent's method runs later on the UI
        // thread, never inline.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessagesThreadFragment_.super.onFilterStart();
            }

        });
    }

    @Override
    public void onFilterEnd() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MessagesThreadFragment_.super.onFilterEnd();
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MessagesThreadFragment_.FragmentBuilder_, MessagesThreadFragment>
    {

        @Override
        public MessagesThreadFragment build() {
            MessagesThreadFragment_ fragment_ = new MessagesThreadFragment_();
            // args holds whatever the setters below stored. The subclass is created so argument
            // injection and view wiring apply.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns this for chaining; a repeated call replaces the
         * earlier value for that key.
         */
        public MessagesThreadFragment_.FragmentBuilder_ phoneNumber(String phoneNumber) {
            args.putString(PHONE_NUMBER_ARG, phoneNumber);
            return this;
        }

        public MessagesThreadFragment_.FragmentBuilder_ contact(Contact contact) {
            // Stored with putSerializable under CONTACT_ARG, matching the getSerializable read in
            // injectFragmentArguments_.
            args.putSerializable(CONTACT_ARG, contact);
            return this;
        }

        public MessagesThreadFragment_.FragmentBuilder_ extraText(String extraText) {
            args.putString(EXTRA_TEXT_ARG, extraText);
            return this;
        }

    }

}
