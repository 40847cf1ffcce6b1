/*
 * Binds SettingsInviteFriendsInfoFragment to the frg_settings_invite_friends_info layout. onCreate
 * registers this fragment with its own notifier, onViewCreated fires it, and onViewChanged wires
 * the proceed button to proceed() before calling bind(). builder() gives a FragmentBuilder_ whose
 * build() creates this subclass with the collected arguments, so callers get the wired version.
 */
package mellaria.mobi.views.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;

public final class SettingsInviteFriendsInfoFragment_ extends SettingsInviteFriendsInfoFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier around init_ and super.onCreate makes the
        // registration land here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no content view yet, or after onDestroyView, lookups return null and
        // onViewChanged's null check skips the button.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returns no view. It is not attached
        // here, because the fragment manager adds the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings_invite_friends_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsInviteFriendsInfoFragment_.FragmentBuilder_ builder() {
        return new SettingsInviteFriendsInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btnProceed = hasViews.findViewById(R.id.settingsInvitesInfo_btnProceed);
        if (view_btnProceed != null) {
            view_btnProceed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsInviteFriendsInfoFragment_.this.proceed();
                }

            });
        }
        bind();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsInviteFriendsInfoFragment_.FragmentBuilder_, SettingsInviteFriendsInfoFragment>
    {

        @Override
        public SettingsInviteFriendsInfoFragment build() {
            SettingsInviteFriendsInfoFragment_ fragment_ = new SettingsInviteFriendsInfoFragment_();
            // args is the Bundle filled through the builder, and it becomes the fragment's
            // arguments before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
