/*
 * Robolectric tests of the message threads list and a single thread inside the main screen of a
 * registered device. Messages are stored straight in the local database through store, which gives
 * each one a fixed base time plus an offset so that their order follows the offsets. Tests then
 * drive the screen through compose, open, pick and send, which click views and drain the main
 * looper. Whether the device is primary, read from the device_is_primary preference at the time of
 * each action, decides whether reads are also written to the phone's SMS provider and whether a
 * send goes to the server or through SmsSenderService and the phone. tearDown finishes the screen
 * and clears the SMS manager's record.
 */
package mellaria.mobi.views.messages;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mellaria.mobi.LocalServerRule;
import mellaria.mobi.Prefs;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.model.contact.repositories.ContactRepositoryDB;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sms.repositories.SmsRepositoryDB;
import mellaria.mobi.services.SmsSenderService;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.messages.events.SmsDeletedEvent;
import mellaria.mobi.sync.messages.events.SmsReceivedEvent;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.views.MainActivity_;
import mellaria.mobi.views.RegisteredMain;

import static mellaria.mobi.sync.PhoneFixture.await;
import static mellaria.mobi.views.RegisteredMain.contact;
import static mellaria.mobi.views.RegisteredMain.row;
import static mellaria.mobi.views.RegisteredMain.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesScreensTest {

    /**
     * Number of contact c1 in the tests that create her; stored messages with it belong to her
     * thread.
     */
    private static final String ANN_PHONE = "+33611111111";
    /**
     * A number with no contact, so its thread is titled with the number itself.
     */
    private static final String STRANGER = "+33622222222";

    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final RegisteredMain screen = new RegisteredMain();
    /**
     * Direct access to the message table, used to seed messages and to check read flags and
     * deletions.
     */
    private SmsRepositoryDB smses;
    private ContactRepositoryDB contacts;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        screen.register();
        smses = new SmsRepositoryDB(app);
        contacts = new ContactRepositoryDB(app);
    }

    @After
    public void tearDown() {
        // Ends the main screen before the next test builds its own.
        screen.finish();
        // The phone's SmsManager outlives the test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void threadsListShowsEachConversationAndOpensIt() throws Exception {
        contacts.insert(contact("c1", "Ann", null, ANN_PHONE));
        // Ann's newest message (offset 3000) is later than the stranger's (2000), and the list
        // shows Ann's thread first.
        store("s1", ANN_PHONE, "c1", "hello", 1000, true);
        Sms last = store("s2", ANN_PHONE, "c1", "see you", 3000, false);
        store("s3", STRANGER, null, "who is it?", 2000, true);

        main = screen.start(null);
        // The threads page is the first page on top for a registered device here; it is kept to
        // compare against after going back.
        MessagesFragment_ threads = (MessagesFragment_) screen.top();
        ListView list = (ListView) main.findViewById(R.id.messages_lstMessages);
        await(() -> count(list) == 2);
        View ann = row(list, 0);
        assertEquals("Ann", text(ann, R.id.messagesItm_txtTitle));
        assertEquals("see you", text(ann, R.id.messagesItm_txtText));
        assertEquals(last.getFormattedDate(), text(ann, R.id.messagesItm_txtDate));
        // Ann's thread holds the unread s2, so its "new" label shows; the stranger's only message
        // is read, so its label is gone.
        assertEquals(View.VISIBLE, ann.findViewById(R.id.messagesItm_txtNew).getVisibility());
        View stranger = row(list, 1);
        assertEquals(STRANGER, text(stranger, R.id.messagesItm_txtTitle));
        assertEquals(View.GONE, stranger.findViewById(R.id.messagesItm_txtNew).getVisibility());

        // With the initial backup flag set, a refresh asks the sync framework for exactly one
        // messages sync on the app's account.
        SharedPrefs.editBoolean(app, Prefs.SMS_INITIAL_BACKUP_DONE, true);
        threads.onRefresh();
        assertEquals(1, ShadowContentResolver.getStatus(SyncUtils.getAccount(app), "mellaria.mobi.sync.messages").syncRequests);

        // A received-message event for a third number adds its thread without a reload; s4 at 4000
        // becomes the newest thread.
        AppBus.getInstance().post(new SmsReceivedEvent(store("s4", "+33633333333", null, "new one", 4000, false)));
        await(() -> count(list) == 3);

        // A new conversation shows the editable recipient box in place of the fixed title.
        MessagesThreadFragment_ compose = compose();
        assertEquals(View.VISIBLE, compose.getView().findViewById(R.id.messagesThread_atcTitle).getVisibility());
        assertEquals(View.GONE, compose.getView().findViewById(R.id.messagesThread_txtTitle).getVisibility());

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back returns the same threads fragment instance, not a new one.
        assertSame(threads, screen.top());
        // With s4 now on top, Ann's thread has moved from row 0 to row 1.
        MessagesThreadFragment_ thread = open(list, 1);
        ListView messages = messagesOf(thread);
        // Ann's thread holds s1 and s2, so two rows are expected.
        await(() -> count(messages) == 2);
        assertEquals("Ann", text(thread.getView(), R.id.messagesThread_txtTitle));
    }

    @Test
    public void conversationShowsItsMessagesInOrderAndMarksThemRead() throws Exception {
        SharedPrefs.editBoolean(app, Prefs.SMS_INITIAL_BACKUP_DONE, true);
        contacts.insert(contact("c1", "Ann", null, ANN_PHONE));
        // Secondary device: reads are marked only in the app's own table.
        SharedPrefs.editBoolean(app, "device_is_primary", false);
        // s1 at 500 is older than every stranger message, so Ann's thread ends up in row 1.
        store("s1", ANN_PHONE, "c1", "hi", 500, false);
        store("s2", STRANGER, null, "first", 1000, true);
        store("s4", STRANGER, null, "third", 3000, false);
        // s3 is stored after s4 but created earlier, so the thread must order by creation time,
        // not by insertion.
        store("s3", STRANGER, null, "second", 2000, false);
        main = screen.start(null);
        ListView list = (ListView) main.findViewById(R.id.messages_lstMessages);
        await(() -> count(list) == 2);

        // A secondary device marks Ann's message read in the app only.
        ListView annMessages = messagesOf(open(list, 1));
        await(() -> count(annMessages) == 1);
        assertTrue(smses.get("s1").isRead);
        // No update reached the phone's content resolver while the device was secondary.
        assertTrue(shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());

        main.onBackPressed();
        // The device turns primary before the next thread is opened; the list is awaited again
        // because it reloads on return.
        SharedPrefs.editBoolean(app, "device_is_primary", true);
        await(() -> count(list) == 2);
        MessagesThreadFragment_ thread = open(list, 0);
        ListView messages = messagesOf(thread);
        await(() -> count(messages) == 3);
        assertEquals(STRANGER, text(thread.getView(), R.id.messagesThread_txtTitle));
        String[] expected = {"first", "second", "third"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], text(row(messages, i), R.id.messagesThreadItm_txtTextIncoming));
        }
        // s3 and s4 were the unread messages of this thread; s2 was stored as read.
        assertTrue(smses.get("s3").isRead && smses.get("s4").isRead);
        List<String> readInPhone = new ArrayList<>();
        for (ShadowContentResolver.UpdateStatement update : shadowOf(app.getContentResolver()).getUpdateStatements()) {
            assertEquals("content://sms", update.getUri().toString());
            assertEquals(1, (int) update.getContentValues().getAsInteger("read"));
            readInPhone.add(update.getSelectionArgs()[0]);
        }
        // Only s3 and s4 reach the phone, in that order: s2 was already read and s1 was read while
        // the device was secondary.
        assertEquals(Arrays.asList("ns3", "ns4"), readInPhone);
        // Two messages sync requests have been made on the app's account by this point in the
        // test.
        assertEquals(2, ShadowContentResolver.getStatus(SyncUtils.getAccount(app), "mellaria.mobi.sync.messages").syncRequests);

        // A message deleted by its number leaves the thread of that number.
        smses.deleteById("s3");
        AppBus.getInstance().post(new SmsDeletedEvent("s3", STRANGER));
        await(() -> count(messages) == 2);
    }

    @Test
    public void sendsToAPickedContactThroughTheServerOrThroughThePhone() throws Exception {
        // Ann has a user id and two numbers, and Carl has neither a user id nor a second number.
        contacts.insert(contact("c1", "Ann", "u9", ANN_PHONE, "+33644444444"));
        contacts.insert(contact("c2", "Carl", null, "+33655555555"));
        SharedPrefs.editBoolean(app, "device_is_primary", false);
        main = screen.start(null);

        MessagesThreadFragment_ thread = compose();
        // "an" suggests only Ann; because she has two numbers a dialog lists both, and item 1
        // picks the second, +33644444444.
        pick(thread, "an");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(choice).getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", text(thread.getView(), R.id.messagesThread_txtTitle));
        // On a secondary device the message goes to the server, stored under the user's id with
        // the picked number, the text and the contact id.
        send(thread, "hi Ann");
        String userId = SharedPrefs.getString(app, "user_id");
        await(() -> local.server.getMessages(userId).size() == 1);
        JsonObject sent = local.server.getMessages(userId).get(0);
        assertEquals("+33644444444", sent.get("phoneNumber").getAsString());
        assertEquals("hi Ann", sent.get("text").getAsString());
        assertEquals("c1", sent.get("contactId").getAsString());

        // The device turns primary before the second conversation, so this send goes through the
        // phone.
        SharedPrefs.editBoolean(app, "device_is_primary", true);
        main.onBackPressed();
        thread = compose();
        pick(thread, "carl");
        // Clears earlier starts so the next started service is the one this send started.
        shadowOf(app).clearStartedServices();
        send(thread, "hi Carl");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SmsSenderService.class.getName(), service.getComponent().getClassName());
        // The sender service is run by hand, since starting it does not run it under Robolectric.
        Robolectric.buildIntentService(SmsSenderService.class, service).create().handleIntent();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+33655555555", sms.getDestinationAddress());
        assertEquals("hi Carl", sms.getText());
        // The server still holds only Ann's message, so the primary device's send did not go
        // through it.
        assertEquals(1, local.server.getMessages(userId).size());
    }

    @Test
    public void sendingSaysWhyItCannotSend() throws Exception {
        SharedPrefs.editBoolean(app, "device_is_primary", false);
        main = screen.start(null);
        MessagesThreadFragment_ thread = compose();
        // With neither recipient nor text, the missing recipient is reported first.
        send(thread, "");
        assertEquals(app.getString(R.string.messages_thread_cant_send_no_destination), lastDialogMessage());
        ((TextView) thread.getView().findViewById(R.id.messagesThread_atcTitle)).setText("0612345678");
        // With a recipient and empty text, the empty message is reported, and the typed number
        // becomes the thread title.
        send(thread, "");
        assertEquals(app.getString(R.string.messages_thread_cant_send_empty_message), lastDialogMessage());
        assertEquals("0612345678", text(thread.getView(), R.id.messagesThread_txtTitle));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved first so it can be put back later in the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        send(thread, "hello");
        assertEquals(app.getString(R.string.dialog_internet_not_available_message), lastDialogMessage());
        // A secondary device with no network only shows the dialog and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        SharedPrefs.editBoolean(app, "device_is_primary", true);
        send(thread, "hello");
        // A primary device also shows a dialog without network; its negative button still starts
        // the sender service with a request naming the number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SmsSenderService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("INTENT_EXTRA_REQUEST").contains("0612345678"));

        // The password was changed on another device: the server refuses the login, hence the send.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SharedPrefs.editBoolean(app, "device_is_primary", false);
        // The session ends and the stored password no longer matches the server's, so the next
        // login is refused.
        APIUtils.cancelAuthentication(app);
        SharedPrefs.editString(app, "user_password", "changed1");
        send(thread, "refused");
        await(() -> app.getString(R.string.error_forbidden).equals(ShadowToast.getTextOfLatestToast()));
        // The refused send leaves the server with no message for the user.
        assertTrue(local.server.getMessages(SharedPrefs.getString(app, "user_id")).isEmpty());
    }

    /**
     * Opens a new conversation from the threads menu and returns the thread page that ends up on
     * top.
     */
    private MessagesThreadFragment_ compose() {
        // Drains pending work so the menu is in place before the click.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.menu_messages_compose);
        ShadowLooper.idleMainLooper();
        return (MessagesThreadFragment_) screen.top();
    }

    /** Types into the recipient box and taps the one suggestion. */
    private void pick(MessagesThreadFragment_ thread, String typed) throws InterruptedException {
        AutoCompleteTextView to = (AutoCompleteTextView) thread.getView().findViewById(R.id.messagesThread_atcTitle);
        // The recipient suggestions adapter is set asynchronously, so typing waits for it.
        await(() -> to.getAdapter() != null);
        to.requestFocus();
        to.setText(typed);
        // Waits until filtering leaves exactly one suggestion; a wider or narrower match keeps the
        // wait going.
        await(() -> to.getAdapter().getCount() == 1);
        // The host reports this window as gone, so the suggestions are opened by hand.
        to.showDropDown();
        ShadowLooper.idleMainLooper();
        // Selects the single suggestion and completes it, as a tap on the row would.
        to.setListSelection(0);
        to.performCompletion();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps a thread row and returns the thread page put on top.
     */
    private MessagesThreadFragment_ open(ListView threads, int position) {
        threads.performItemClick(row(threads, position), position, 0);
        ShadowLooper.idleMainLooper();
        return (MessagesThreadFragment_) screen.top();
    }

    /**
     * Fills the message box and taps send, then drains the main looper so dialogs, service starts
     * or requests have happened before the caller checks them.
     */
    private void send(MessagesThreadFragment_ thread, String text) {
        ((TextView) thread.getView().findViewById(R.id.messagesThread_edtText)).setText(text);
        thread.getView().findViewById(R.id.messagesThread_btnSend).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Message of the newest alert dialog; there must have been one.
     */
    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The message list inside a thread page.
     */
    private static ListView messagesOf(Fragment thread) {
        return (ListView) thread.getView().findViewById(R.id.messagesThread_lstMessagesThread);
    }

    /**
     * Stores one incoming, received message and returns it.
     */
    private Sms store(String id, String number, String contactId, String text, long created, boolean read) {
        Sms sms = new Sms();
        sms.id = id;
        // The native id is what read updates on the phone select by, for example "ns3" for s3.
        sms.nativeId = "n" + id;
        sms.phoneNumber = number;
        sms.contactId = contactId;
        sms.text = text;
        // Offsets keep the order given by the caller: 1000 sorts before 3000 whatever the base
        // time.
        sms.created = 1450000000000L + created;
        sms.isRead = read;
        sms.type = Sms.Type.INCOMING;
        sms.status = Sms.Status.RECEIVED;
        smses.insert(sms);
        return sms;
    }

    /**
     * Row count of the list, used by the waits in this class.
     */
    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns -1 while no adapter is set, so a wait on a row count keeps going instead of
        // throwing.
        return adapter == null ? -1 : adapter.getCount();
    }
}
