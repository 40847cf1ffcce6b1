/*
 * Builds one row of the SMS threads list. On its first onFinishInflate it inflates
 * itm_lst_messages into itself and fires its own notifier. That notifier's callback assigns the
 * title, text, date and new-marker TextViews and calls bind(). Until onFinishInflate runs, the
 * four fields stay unassigned.
 */
package mellaria.mobi.views.messages;

import android.content.Context;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class MessagesListItem_ extends MessagesListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and bound at most once per instance, even if onFinishInflate
     * is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessagesListItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this rather than the constructor, which alone does not inflate the layout.
     */
    public static MessagesListItem build(Context context) {
        MessagesListItem_ instance = new MessagesListItem_(context);
        // The constructor only registers the listener; this call performs the inflation and field
        // assignment.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.itm_lst_messages, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the first call has bound the
        // fields.
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register and restore keep this registration on the instance's notifier and leave
        // the static current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtTitle = ((TextView) hasViews.findViewById(R.id.messagesItm_txtTitle));
        txtText = ((TextView) hasViews.findViewById(R.id.messagesItm_txtText));
        txtDate = ((TextView) hasViews.findViewById(R.id.messagesItm_txtDate));
        txtNew = ((TextView) hasViews.findViewById(R.id.messagesItm_txtNew));
        // Runs once all four fields are assigned.
        bind();
    }

}
