/*
 * Wires SettingsAdminFragment to the frg_settings_admin layout and hooks its single button to
 * printAllContactPhones. onCreate registers this as listener on its own notifier, and onCreateView
 * keeps the root view. onViewCreated then triggers onViewChanged, which finds the button through
 * that root and finishes with bind(). No options menu is requested here.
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

public final class SettingsAdminFragment_ extends SettingsAdminFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped to this instance's own while init_ registers, then
        // restored, so only this notifier holds the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView no root exists, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; on null the layout is inflated with attachToRoot false for the
        // fragment manager to attach.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings_admin, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so findViewById cannot reach the destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment, so the button lookup uses the findViewById override above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnPrintAllContactPhones = ((Button) hasViews.findViewById(R.id.settingsAdmin_btnPrintAllContactPhones));
        // A missing id leaves the field null and skips the listener; bind() still runs.
        if (btnPrintAllContactPhones != null) {
            btnPrintAllContactPhones.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.printAllContactPhones();
                }

            });
        }
        bind();
    }

}
