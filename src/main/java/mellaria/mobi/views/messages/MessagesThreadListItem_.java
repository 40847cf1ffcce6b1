/*
 * Subclass of the row that inflates its own layout and assigns the view fields by id, so the
 * parent's bind works on real views. Each constructor registers this instance as the listener of
 * its own notifier. onFinishInflate inflates the layout once and notifies, which runs
 * onViewChanged to look up each view and call bind. The static build methods construct an instance
 * and call onFinishInflate at once, so a row made in code is ready to use.
 */
package mellaria.mobi.views.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class MessagesThreadListItem_ extends MessagesThreadListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessagesThreadListItem_(Context context) {
        super(context);
        init_();
    }

    public MessagesThreadListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MessagesThreadListItem build(Context context) {
        MessagesThreadListItem_ instance = new MessagesThreadListItem_(context);
        // Called by hand because a view created in code, not by an XML inflater, never receives
        // onFinishInflate.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children under this view before the listener looks them up by
            // id.
            inflate(getContext(), R.layout.itm_lst_messages_thread, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier as the current one so the static register call targets
        // it, then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessagesThreadListItem build(Context context, AttributeSet attrs) {
        MessagesThreadListItem_ instance = new MessagesThreadListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layIncoming = ((RelativeLayout) hasViews.findViewById(R.id.messagesThreadItm_layIncoming));
        txtFreeIncomingSms = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtFreeIncomingSms));
        txtDateOutgoing = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtDateOutgoing));
        layOutgoing = ((RelativeLayout) hasViews.findViewById(R.id.messagesThreadItm_layOutgoing));
        txtDateIncoming = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtDateIncoming));
        txtTextIncoming = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtTextIncoming));
        pgbWaiter = ((ProgressBar) hasViews.findViewById(R.id.messagesThreadItm_pgbWaiter));
        txtTextOutgoing = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtTextOutgoing));
        txtFreeOutgoingSms = ((TextView) hasViews.findViewById(R.id.messagesThreadItm_txtFreeOutgoingSms));
        // Runs bind as soon as the fields are set, drawing any message that setSms stored earlier.
        bind();
    }

}
