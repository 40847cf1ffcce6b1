/*
 * Connects the main settings screen in SettingsFragment to its layout. onCreate attaches this
 * fragment to its own view-change notifier, and onCreateView keeps the content view that
 * findViewById searches. onViewCreated triggers onViewChanged, which stores three buttons in
 * superclass fields, finds eight more only as locals, attaches a click listener to each one that
 * exists and finally calls bind(). Each listener forwards to one superclass action, such as
 * myAccount(), showFAQ() or showAdmin(). The views are looked up again every time the view is
 * recreated.
 */
package mellaria.mobi.views.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class SettingsFragment_ extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and it is restored after
        // super.onCreate so the global notifier is left as it was. Meanwhile init_ and anything
        // registered during super.onCreate attach to this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so every id
        // resolves to null here.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence. Otherwise frg_settings is inflated
        // without attaching it, because the fragment manager adds the returned view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the old view hierarchy be released and makes later lookups
        // return null instead of stale views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are assigned only here, after super.onViewCreated, so the superclass cannot rely
        // on btnInviteFriends, btnAdmin or btnSetAsPrimary inside its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only these three buttons are kept in fields for the superclass. The other eight are
        // needed just long enough to attach listeners.
        btnInviteFriends = ((Button) hasViews.findViewById(R.id.settings_btnInviteFriends));
        btnAdmin = ((Button) hasViews.findViewById(R.id.settings_btnAdmin));
        btnSetAsPrimary = ((Button) hasViews.findViewById(R.id.settings_btnSetAsPrimary));
        View view_btnMyAccount = hasViews.findViewById(R.id.settings_btnMyAccount);
        View view_btnChangePassword = hasViews.findViewById(R.id.settings_btnChangePassword);
        View view_btnNotifications = hasViews.findViewById(R.id.settings_btnNotifications);
        View view_btnChangeTheme = hasViews.findViewById(R.id.settings_btnChangeTheme);
        View view_btnCredits = hasViews.findViewById(R.id.settings_btnCredits);
        View view_btnSecurity = hasViews.findViewById(R.id.settings_btnSecurity);
        View view_btnFAQ = hasViews.findViewById(R.id.settings_btnFAQ);
        View view_btnFeedback = hasViews.findViewById(R.id.settings_btnFeedback);
        // Each listener is attached only if its id was found, so a layout without a given button
        // simply has no action for it instead of throwing.
        if (view_btnMyAccount != null) {
            view_btnMyAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.myAccount();
                }

            });
        }
        if (view_btnChangePassword != null) {
            view_btnChangePassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.changePassword();
                }

            });
        }
        if (btnSetAsPrimary != null) {
            btnSetAsPrimary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.setAsPrimary();
                }

            });
        }
        if (view_btnNotifications != null) {
            view_btnNotifications.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.notifications();
                }

            });
        }
        if (view_btnChangeTheme != null) {
            view_btnChangeTheme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.changeTheme();
                }

            });
        }
        if (view_btnCredits != null) {
            view_btnCredits.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showCredits();
                }

            });
        }
        if (btnInviteFriends != null) {
            btnInviteFriends.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.share();
                }

            });
        }
        if (view_btnSecurity != null) {
            view_btnSecurity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showSecurity();
                }

            });
        }
        if (view_btnFAQ != null) {
            view_btnFAQ.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showFAQ();
                }

            });
        }
        if (view_btnFeedback != null) {
            view_btnFeedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.feedback();
                }

            });
        }
        if (btnAdmin != null) {
            btnAdmin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showAdmin();
                }

            });
        }
        // bind() runs last, after every field is set and every listener is attached, so it sees
        // the fully wired view.
        bind();
    }

}
