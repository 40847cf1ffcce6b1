/*
 * Extends ContactDetailsFragment and uses the frg_contact_details layout. A contact id passed
 * through the builder's arguments Bundle is copied into contactId during onCreate. The view fields
 * are assigned after the view is created, and then bind() runs. It adds the menu_empty options
 * menu and forwards ContactsClearEvent to the superclass.
 */
package mellaria.mobi.views.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;

public final class ContactDetailsFragment_ extends ContactDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which the builder stores the id and under which onCreate reads it.
     */
    public static final String CONTACT_ID_ARG = "contactId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_contact_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes findViewById return null once the view has been destroyed, and
        // releases the old view tree.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so contactId is already set when
        // ContactDetailsFragment.onCreate runs.
        injectFragmentArguments_();
        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields stay null until this notification, which comes after the superclass's
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().contactId("42").build() returns a fragment whose contactId is "42"
     * after onCreate.
     */
    public static ContactDetailsFragment_.FragmentBuilder_ builder() {
        return new ContactDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactDetails_layAll = ((LinearLayout) hasViews.findViewById(R.id.contactDetails_layAll));
        txtProfile = ((TextView) hasViews.findViewById(R.id.contactDetails_txtProfile));
        layPhones = ((LinearLayout) hasViews.findViewById(R.id.contactDetails_layPhones));
        layEmails = ((LinearLayout) hasViews.findViewById(R.id.contactDetails_layEmails));
        imgMellaRia = ((ImageView) hasViews.findViewById(R.id.contactDetails_imgMellaRia));
        bind();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or without the key, contactId keeps whatever value it already had.
        if (args_ != null) {
            if (args_.containsKey(CONTACT_ID_ARG)) {
                contactId = args_.getString(CONTACT_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before the superclass sees it.
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Subscribe
    public void onContactsClearEvent(ContactsClearEvent event) {
        super.onContactsClearEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactDetailsFragment_.FragmentBuilder_, ContactDetailsFragment>
    {

        @Override
        public ContactDetailsFragment build() {
            ContactDetailsFragment_ fragment_ = new ContactDetailsFragment_();
            // The only way the id reaches the fragment. Arguments survive re-creation, and
            // injectFragmentArguments_ reads them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactDetailsFragment_.FragmentBuilder_ contactId(String contactId) {
            args.putString(CONTACT_ID_ARG, contactId);
            return this;
        }

    }

}
