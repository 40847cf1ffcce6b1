/*
 * Wires MessagesFragment to the frg_messages layout. It resolves the message list and
 * swipe-refresh container into the parent's fields, opens details on row click, offers a compose
 * menu item and re-declares the five SMS Otto handlers. onCreate registers this as listener on its
 * own notifier, and onCreateView keeps the root. onViewCreated then fires onViewChanged, whose
 * lookups go through findViewById against that root. builder() yields an instance carrying
 * arguments.
 */
package mellaria.mobi.views.messages;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.messages.events.SmsClearEvent;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.sync.messages.events.SmsRefreshEvent;
import mellaria.mobi.sync.messages.events.SmsSentEvent;

public final class MessagesFragment_ extends MessagesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Only this fragment registers on it, so notifyViewChanged calls back
     * this fragment alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this one while init_ registers, then
        // restored, so registration lands here without changing global state.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // No root exists before onCreateView or after onDestroyView, so every lookup returns null
        // then.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one. The layout is inflated only on null, with
        // attachToRoot false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_messages, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a later findViewById returns null instead of searching a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyViewChanged passes this fragment, so the lookups in onViewChanged go through the
        // findViewById override above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MessagesFragment_.FragmentBuilder_ builder() {
        return new MessagesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lstMessages = ((ListView) hasViews.findViewById(R.id.messages_lstMessages));
        laySwipeRefresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.messages_laySwipeRefresh));
        // The list may be missing from the root; then no click listener is set but bind() still
        // runs.
        if (lstMessages != null) {
            lstMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MessagesFragment_.this.showDetails(position);
                }

            });
        }
        bind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The compose item is inflated before the parent's callback runs.
        inflater.inflate(R.menu.menu_messages, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the parent handles stop here. Otherwise the compose item calls createSms, and any
        // other item returns false so other handlers may process it.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_messages_compose) {
            createSms();
            return true;
        }
        return false;
    }

    @Override
    @Subscribe
    public void onSmsReceivedEvent(SmsReceivedEvent event) {
        super.onSmsReceivedEvent(event);
    }

    @Override
    @Subscribe
    public void onSmsSentEvent(SmsSentEvent event) {
        super.onSmsSentEvent(event);
    }

    @Override
    @Subscribe
    public void onSmsDeletedEvent(SmsDeletedEvent event) {
        super.onSmsDeletedEvent(event);
    }

    @Override
    @Subscribe
    public void onSmsClearEvent(SmsClearEvent event) {
        super.onSmsClearEvent(event);
    }

    @Override
    @Subscribe
    public void onSmsRefreshEvent(SmsRefreshEvent event) {
        super.onSmsRefreshEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MessagesFragment_.FragmentBuilder_, MessagesFragment>
    {

        @Override
        public MessagesFragment build() {
            // The subclass is instantiated so the view wiring above applies. args is the bundle
            // filled through the base builder.
            MessagesFragment_ fragment_ = new MessagesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
