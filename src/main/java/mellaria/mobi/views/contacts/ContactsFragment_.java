/*
 * Wires ContactsFragment to its layout. It inflates frg_contacts when the parent supplies no view,
 * looks up the list and progress bar into the parent's fields, hooks row clicks and the filter
 * menu item, and re-declares the Otto handlers. The lifecycle fixes the order: onCreate registers
 * this as listener on its own notifier, and onCreateView stores the root view. Then onViewCreated
 * fires onViewChanged, which resolves views through findViewById against that root and ends with
 * bind().
 */
package mellaria.mobi.views.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import mellaria.mobi.R;
import mellaria.mobi.sync.contacts.events.ContactsClearEvent;
import mellaria.mobi.sync.contacts.events.ContactsRefreshEvent;

public final class ContactsFragment_ extends ContactsFragment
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
        // The static current notifier is swapped for this instance's own while init_ runs, so the
        // registration lands on onViewChangedNotifier_. It is then restored so other components
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups yield null and
        // the null check in onViewChanged skips the click listener.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout below is inflated only when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.frg_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root once the view is destroyed keeps findViewById from searching a
        // detached hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so contentView_ is set and the lookups in onViewChanged go
        // through the findViewById override above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lstContacts = ((ListView) hasViews.findViewById(R.id.contacts_lstContacts));
        pgbLoader = ((ProgressBar) hasViews.findViewById(R.id.contacts_pgbLoader));
        // The list may be missing from the root; then no click listener is set but bind() still
        // runs.
        if (lstContacts != null) {
            lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContactsFragment_.this.showDetails(position);
                }

            });
        }
        // Called after every field above is assigned, so bind() sees the current views.
        bind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts, menu);
        // Assigned before the parent's onCreateOptionsMenu runs, so the field is already set
        // there.
        itmMellariaFilter = menu.findItem(R.id.menuContacts_itmMellariaFilter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance. Only if it returns false is the filter item handled
        // here, and other items return false so the rest of the menu chain may process them.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menuContacts_itmMellariaFilter) {
            setMellaRiaContactOnly();
            return true;
        }
        return false;
    }

    @Override
    @Subscribe
    public void onContactsClearEvent(ContactsClearEvent event) {
        super.onContactsClearEvent(event);
    }

    @Override
    @Subscribe
    public void onContactsRefreshEvent(ContactsRefreshEvent event) {
        super.onContactsRefreshEvent(event);
    }

}
