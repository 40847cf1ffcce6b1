/*
 * Robolectric tests of the contacts list and the contact details page inside the main screen of a
 * registered device. setUp registers the device through RegisteredMain and stores three contacts
 * in the local database: Ann with an app user id, two phones and two emails; Bob with one email;
 * Joanne with one phone. Each test starts the main screen through screen.start and reads the page
 * on top through screen.top. tearDown finishes the screen. Lists and detail rows fill
 * asynchronously, so assertions wait with await until the expected content shows.
 */
package mellaria.mobi.views.contacts;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactEmail;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.views.MainActivity;
import mellaria.mobi.views.MainActivity_;
import mellaria.mobi.views.RegisteredMain;
import mellaria.mobi.views.events.ShowFragmentEvent;
import mellaria.mobi.views.messages.MessagesThreadFragment_;

import static mellaria.mobi.sync.PhoneFixture.await;
import static mellaria.mobi.views.RegisteredMain.contact;
import static mellaria.mobi.views.RegisteredMain.row;
import static mellaria.mobi.views.RegisteredMain.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /**
     * JUnit rule applied around every test in the class.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its register must run before start, and finish runs after each test.
     */
    private final RegisteredMain screen = new RegisteredMain();
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        screen.register();
        ContactRepositoryDB contacts = new ContactRepositoryDB(app);
        // The third argument is non-null only for Ann, and it is what the badge and the app-user
        // filter follow in these tests; the rest are phone numbers, kept in the order given.
        Contact ann = contact("c1", "Ann", "u9", "+33611111111", "+33622222222");
        // Bob has an email and no phone number.
        Contact bob = contact("c2", "Bob", null);
        for (String address : new String[]{"ann@example.org", "ann@work.example.org", "bob@example.org"}) {
            // Addresses are routed by prefix, so Bob gets the one starting with "bob" and Ann the
            // other two in array order; the details test relies on that order.
            Contact owner = address.startsWith("bob") ? bob : ann;
            ContactEmail email = new ContactEmail();
            email.id = address;
            email.contactId = owner.id;
            email.email = address;
            owner.emails.add(email);
        }
        // The emails were attached before insert, so they are stored with their owners.
        contacts.insert(ann);
        contacts.insert(bob);
        contacts.insert(contact("c3", "Joanne", null, "+33644444444"));
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void contactsAreSearchedByNameNarrowedToAppUsersAndOpened() throws Exception {
        main = screen.start(null);
        main.findViewById(R.id.menuDrawer_btnContacts).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.contacts_lstContacts);
        // The three names are polled because the list loads off the main flow; an empty or partial
        // list just keeps the wait going.
        await(() -> names(list).equals(Arrays.asList("Ann", "Bob", "Joanne")));
        // Row 0 is Ann, who has a user id, so her badge is visible; row 1 is Bob, who has none, so
        // his is gone.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.contactsItm_imgMellaRia).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.contactsItm_imgMellaRia).getVisibility());
        // Ann has no star: her badge keeps to the row's right end, clear of her name.
        View annRow = list.getChildAt(0);
        View badge = annRow.findViewById(R.id.contactsItm_imgMellaRia);
        // The badge's right edge must equal the row width minus its right padding, that is, flush
        // against the padded end.
        assertEquals(annRow.getWidth() - annRow.getPaddingRight(), badge.getRight());
        assertTrue(badge.getLeft() >= annRow.findViewById(R.id.contactsItm_txtTitle).getRight());

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.drwMain_tbrActionBar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menuContacts_itmMenuSearch).getActionView()).setQuery("AN", false);
        await(() -> names(list).equals(Arrays.asList("Ann", "Joanne")));
        // The filter works on top of the search: of Ann and Joanne only Ann has a user id, so one
        // row is left.
        shadowOf(main).clickMenuItem(R.id.menuContacts_itmMellariaFilter);
        await(() -> names(list).equals(Arrays.asList("Ann")));

        // Tapping the remaining row puts Ann's details on top, which is read after the looper
        // runs.
        list.performItemClick(row(list, 0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", text(screen.top().getView(), R.id.contactDetails_txtProfile));
    }

    @Test
    public void detailsCallTextAndEmailTheContact() throws Exception {
        // The extra carries contact id c1, so the screen opens straight onto Ann's details instead
        // of the default page.
        main = screen.start(new Intent(app, MainActivity_.class).putExtra(MainActivity.EXTRA_NOTIFICATIONS_NEW_MELLARIA_CONTACT, "c1"));
        View details = screen.top().getView();
        assertEquals("Ann", text(details, R.id.contactDetails_txtProfile));
        assertEquals(View.VISIBLE, details.findViewById(R.id.contactDetails_imgMellaRia).getVisibility());
        LinearLayout phones = (LinearLayout) details.findViewById(R.id.contactDetails_layPhones);
        LinearLayout emails = (LinearLayout) details.findViewById(R.id.contactDetails_layEmails);
        // Both of Ann's phones are listed in insert order, so the second row holds the second
        // number.
        assertEquals(2, phones.getChildCount());
        assertEquals("+33622222222", text(phones.getChildAt(1), R.id.contactDetailsPhoneItm_txtItem));
        assertEquals(2, emails.getChildCount());
        // The first email row fills the view with an icon and later rows the one without, so each
        // row is read by a different id.
        assertEquals("ann@example.org", text(emails.getChildAt(0), R.id.contactDetailsEmailItm_txtItemWithIcon));
        assertEquals("ann@work.example.org", text(emails.getChildAt(1), R.id.contactDetailsEmailItm_txtItemWithoutIcon));

        // The call button on the first phone starts ACTION_CALL, and the number is the
        // scheme-specific part of the intent's data.
        phones.getChildAt(0).findViewById(R.id.contactDetailsPhoneItm_imgCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+33611111111", call.getData().getSchemeSpecificPart());

        // Tapping the second email row starts a chooser that wraps a text/plain ACTION_SEND
        // addressed to that one address.
        emails.getChildAt(1).findViewById(R.id.contactDetailsEmailItm_layItemWithoutIcon).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertArrayEquals(new String[]{"ann@work.example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The SMS button on a phone opens the message thread for the contact, titled with her name
        // and showing the badge because she has a user id.
        phones.getChildAt(1).findViewById(R.id.contactDetailsPhoneItm_imgSms).performClick();
        ShadowLooper.idleMainLooper();
        MessagesThreadFragment_ thread = (MessagesThreadFragment_) screen.top();
        assertEquals("Ann", text(thread.getView(), R.id.messagesThread_txtTitle));
        assertEquals(View.VISIBLE, thread.getView().findViewById(R.id.messagesThread_imgMellaRia).getVisibility());

        // Posting a ShowFragmentEvent on the app bus replaces the top page with Bob's details.
        AppBus.getInstance().post(new ShowFragmentEvent(ContactDetailsFragment_.builder().contactId("c2").build()));
        ShadowLooper.idleMainLooper();
        LinearLayout bobEmails = (LinearLayout) screen.top().getView().findViewById(R.id.contactDetails_layEmails);
        // Bob's email row is added after the page shows, so the count is awaited.
        await(() -> bobEmails.getChildCount() == 1);
        assertEquals("bob@example.org", text(bobEmails.getChildAt(0), R.id.contactDetailsEmailItm_txtItemWithIcon));
    }

    /**
     * Reads the title of every row the adapter reports, in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // With no adapter set yet the result is an empty list, so a waiting caller keeps polling
        // instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.contactsItm_txtTitle));
        }
        return names;
    }
}
