/*
 * Builds the navigation drawer view. It inflates drw_menu into itself once, assigns the email
 * label, and binds six drawer buttons to the parent's connect, call, messages, contacts, settings
 * and inviteFriends methods. The constructor registers this as listener on its own notifier.
 * onFinishInflate inflates the layout and fires that notifier, whose callback resolves views with
 * this view's own findViewById and ends with bind(). Created from XML, the framework calls
 * onFinishInflate; created in code, build does it.
 */
package mellaria.mobi.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class Menu_ extends Menu
    implements HasViews, OnViewChangedListener {

    /**
     * Keeps drw_menu from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Menu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static Menu build(Context context, AttributeSet attrs) {
        Menu_ instance = new Menu_(context, attrs);
        // Without this call a menu built in code would have no children and no click listeners.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as root attaches the layout's children directly to this view, so
            // the lookups in onViewChanged find them.
            inflate(getContext(), R.layout.drw_menu, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the views were bound on the
        // first.
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register and restore all happen inside init_. Registration therefore goes to this
        // instance's notifier and the static current one is unchanged afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtEmail = ((TextView) hasViews.findViewById(R.id.menuDrawer_txtEmail));
        // The buttons are kept only as locals. A missing id is skipped rather than failing,
        // leaving that button without a listener.
        View view_btnConnect = hasViews.findViewById(R.id.menuDrawer_btnConnect);
        View view_btnCall = hasViews.findViewById(R.id.menuDrawer_btnCall);
        View view_btnMessages = hasViews.findViewById(R.id.menuDrawer_btnMessages);
        View view_btnContacts = hasViews.findViewById(R.id.menuDrawer_btnContacts);
        View view_btnSettings = hasViews.findViewById(R.id.menuDrawer_btnSettings);
        View view_btnInviteFriends = hasViews.findViewById(R.id.menuDrawer_btnInviteFriends);

        if (view_btnConnect != null) {
            view_btnConnect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.connect();
                }
            });
        }
        if (view_btnCall != null) {
            view_btnCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.call();
                }
            });
        }
        if (view_btnMessages != null) {
            view_btnMessages.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.messages();
                }
            });
        }
        if (view_btnContacts != null) {
            view_btnContacts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.contacts();
                }
            });
        }
        if (view_btnSettings != null) {
            view_btnSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.settings();
                }
            });
        }
        if (view_btnInviteFriends != null) {
            view_btnInviteFriends.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Menu_.this.inviteFriends();
                }
            });
        }
        // Runs after the email label and all listeners are set.
        bind();
    }
}
