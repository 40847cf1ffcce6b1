/*
 * Brings a test device to the state of a finished sign-up and opens the main screen on it, for the
 * screen tests to share. register() wipes the database, injects the RegistrationClient through the
 * app graph extended with Client, stores the credentials, listens on the app bus and blocks until
 * the success event sets registered, then flags every sign-up step and the timeline as done.
 * start() must follow register(), and top() and finish() work on the controller that start()
 * leaves behind. The static helpers build contacts and read list rows without touching any of this
 * state.
 */
package mellaria.mobi.views;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import javax.inject.Inject;

import dagger.Module;
import dagger.internal.ModuleAdapter;
import mellaria.mobi.R;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.injects.modules.AppModule;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.repositories.db.FreshDatabase;
import mellaria.mobi.sync.PhoneFixture;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;

/**
 * A device whose sign-up is done against the local server (the client stores user_id, device_id and
 * the session; the sign-up screens store the email, the password and the 4 flags), with
 * MainActivity_ started on it; and what the screens' tests share.
 */
public final class RegisteredMain {

    public static final String EMAIL = "bob@example.com";
    public static final String PASSWORD = "secret1";

    /**
     * Filled by the inject call in register(), so it is null until then.
     */
    @Inject RegistrationClient registration;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); top() needs it, and finish() does nothing while it is still null.
     */
    private ActivityController<MainActivity_> controller;
    /**
     * Written by on() when the bus delivers the event and polled by register(); nothing resets it,
     * so each instance waits for a success only once.
     */
    private boolean registered;

    /**
     * Runs only while register() has this object on the bus, and any RegisterUserSuccessEvent
     * posted in that window counts.
     */
    @Subscribe
    public void on(RegisterUserSuccessEvent event) {
        registered = true;
    }

    public void register() throws Exception {
        // Starts from an empty database, so rows from an earlier test cannot reach the new
        // account.
        FreshDatabase.reset();
        // Injection has to come before registerUser(), which is called on the injected field.
        GraphRetriever.from(app).plus(new Client()).inject(this);
        SharedPrefs.editString(app, "user_email", EMAIL);
        SharedPrefs.editString(app, "user_password", PASSWORD);
        // Listening before the request is made means the success event cannot be posted while
        // nobody is subscribed.
        AppBus.getInstance().register(this);
        registration.registerUser(EMAIL, PASSWORD);
        // Polls until on() has run; the wait and its timeout belong to PhoneFixture.
        PhoneFixture.await(() -> registered);
        // Leaving the bus keeps later events from reaching this helper.
        AppBus.getInstance().unregister(this);
        // All four steps are flagged so that no sign-up step is left open; with only some of them
        // set, the sign-up screen resumes at the next step, as RegistrationActivityTest checks.
        for (String step : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done", "sign_up_workflow_done"}) {
            SharedPrefs.editBoolean(app, step, true);
        }
        // The timeline drawer opens on the first start only; this device has been started before.
        SharedPrefs.editBoolean(app, "timeline_shown", true);
    }

    public MainActivity_ start(Intent intent) {
        // A null intent falls back to a plain one for MainActivity_. setup() runs create through
        // resume, windowFocusChanged(true) then gives the window focus, and the looper idle that
        // follows lets posted work such as fragment transactions finish.
        controller = Robolectric.buildActivity(MainActivity_.class, intent != null ? intent : new Intent(app, MainActivity_.class)).setup().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The fragment on top of the router's stack. */
    public Fragment top() {
        return controller.get().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Ends the activity, so its fragments leave the app's bus. */
    public void finish() {
        // Safe to call before start(), because it does nothing then.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the contact in memory only. Each number becomes one phone whose id is the contact id
     * followed by the number, so id "c1" and number "555" give "c1555", and a repeated number
     * gives two phones with the same id.
     */
    public static Contact contact(String id, String name, String appUserId, String... numbers) {
        Contact contact = new Contact();
        contact.id = id;
        contact.fullName = name;
        contact.mellariaUserId = appUserId;
        for (String number : numbers) {
            ContactPhone phone = new ContactPhone();
            phone.id = id + number;
            phone.contactId = id;
            phone.title = "mobile";
            phone.phoneNumber = number;
            phone.strictPhoneNumber = number;
            contact.phones.add(phone);
        }
        return contact;
    }

    public static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build the row itself, even when the list has
        // never laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        // Throws ClassCastException when the view with that id is not a TextView, and
        // NullPointerException when no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * addsTo AppModule with library = true lets plus(new Client()) in register() extend the app
     * graph so that it can inject this class.
     */
    @Module(injects = RegisteredMain.class, addsTo = AppModule.class, library = true)
    public static class Client {
    }

    /**
     * Supplies the adapter Dagger looks up for Client; it names RegisteredMain's members key as
     * the injection point, matching the injects list above.
     */
    public static final class Client$$ModuleAdapter extends ModuleAdapter<Client> {
        public Client$$ModuleAdapter() {
            super(Client.class, new String[] {"members/mellaria.mobi.views.RegisteredMain"}, new Class<?>[0], false,
                    new Class<?>[0], false, true);
        }

        @Override
        public Client newModule() {
            return new Client();
        }
    }
}
