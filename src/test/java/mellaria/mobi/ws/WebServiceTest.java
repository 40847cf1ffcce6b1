/*
 * Drives the registration, authentication and user clients from the app's dependency graph against
 * a local server, and checks the events they post on the app bus. Each test stores preferences,
 * calls a client, then waits in await, which runs the main looper and takes the first matching
 * event the bus listener collected. The first test covers a duplicate registration, reuse of a
 * live session and a wrong password. The second stops the server, cuts the network, then serves
 * bare status codes from its own HttpServer on the same port to check how each maps to a failure.
 */
package mellaria.mobi.ws;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import dagger.Module;
import dagger.internal.ModuleAdapter;
import mellaria.mobi.LocalServerRule;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.injects.modules.AppModule;
import mellaria.mobi.server.LocalServer;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.events.LoginFailedEvent;
import mellaria.mobi.ws.authentication.events.LoginSuccessEvent;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.events.RegisterUserFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.events.ChangePasswordFailedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-service clients, as the app's graph joins them, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * register() stores these as user_email and user_password; the wrong-password step later
     * overrides only the password.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * The second test stops local.server and binds its own HttpServer on LocalServer.DEFAULT_PORT,
     * where the clients are expected to connect.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Filled by the inject call in setUp, so these are null until it runs.
     */
    @Inject RegistrationClient registration;
    @Inject AuthenticationClient authentication;
    @Inject UserClient user;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * await removes each event it returns, so a second await of the same type needs a new event.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Otto delivers an event to handlers of its supertypes too, so an Object handler receives
     * every event posted on the bus.
     */
    private final Object listener = new Object() {
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        // plus adds the Clients module to the app graph so it can fill this test's @Inject fields.
        GraphRetriever.from(context).plus(new Clients()).inject(this);
        // tearDown unregisters it, so listeners of earlier test instances stop collecting events.
        AppBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        AppBus.getInstance().unregister(listener);
    }

    @Test
    public void registersOnceKeepsALiveSessionAndRefusesAWrongPassword() throws Exception {
        register();
        // Same email a second time: the server is expected to refuse it as CONFLICT.
        registration.registerUser(EMAIL, PASSWORD);
        assertEquals(ClientFailure.Type.CONFLICT, await(RegisterUserFailedEvent.class).failure.getType());

        // Login below must leave this session as it is, since it has not expired.
        String registered = SharedPrefs.getString(context, "authentication_session");
        authentication.login();
        await(LoginSuccessEvent.class);
        assertEquals("a live session is kept", registered, SharedPrefs.getString(context, "authentication_session"));

        // Dropped so the login below cannot reuse the session and has to present the wrong
        // password.
        APIUtils.cancelAuthentication(context);
        SharedPrefs.editString(context, "user_password", "wrong1");
        authentication.login();
        assertEquals(ClientFailure.Type.UNAUTHORIZED, await(LoginFailedEvent.class).failure.getType());
        // A refused login is expected to leave no authentication behind.
        assertFalse(APIUtils.isStillAuthenticated(context));
    }

    @Test
    public void mapsFailuresAndHandlesUnauthorizedAndVersionChange() throws Exception {
        // The server is away: the connection is refused.
        local.server.stop();
        signIn();
        user.changePassword(PASSWORD, "secret2");
        ClientFailure failure = await(ChangePasswordFailedEvent.class).getFailure();
        // A refused connection is retryable, unlike every HTTP status failure in the loop below.
        assertEquals(ClientFailure.Type.SERVER_NOT_RESPONDING, failure.getType());
        assertTrue(failure.isRetryable());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        user.changePassword(PASSWORD, "secret2");
        assertEquals(ClientFailure.Type.INTERNET_NOT_AVAILABLE, await(ChangePasswordFailedEvent.class).getFailure().getType());
        // Wifi is restored so the status loop can reach the server again.
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

        // Atomic because the handler runs on the server's thread while the loop sets the next
        // status.
        AtomicInteger status = new AtomicInteger();
        // Takes the port local.server left free, on loopback; backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), LocalServer.DEFAULT_PORT), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("PPL-Version", "3.0");
            // A length of -1 sends no body, so each reply is only a status line and headers.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        try {
            // Paired with types by index; 505 has no type of its own and is expected as UNKNOWN.
            int[] statuses = {400, 401, 403, 409, 505};
            ClientFailure.Type[] types = {ClientFailure.Type.BAD_REQUEST, ClientFailure.Type.UNAUTHORIZED,
                    ClientFailure.Type.FORBIDDEN, ClientFailure.Type.CONFLICT, ClientFailure.Type.UNKNOWN};
            for (int i = 0; i < statuses.length; i++) {
                // Signed in again each round because the 401 round is expected to end the session.
                signIn();
                status.set(statuses[i]);
                user.changePassword(PASSWORD, "secret2");
                failure = await(ChangePasswordFailedEvent.class).getFailure();
                assertEquals("status " + statuses[i], types[i], failure.getType());
                assertFalse(failure.isRetryable());
                // For example, i = 1 sends 401, so the expected value is false; every other status
                // keeps the session.
                assertEquals("401 ends the session", statuses[i] != 401, APIUtils.isStillAuthenticated(context));
            }
        } finally {
            // Runs even when an assertion fails, so the port is closed at once.
            server.stop(0);
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the 505 round, with its PPL-Version 3.0 header, should raise a notification.
        assertEquals("505 with a newer API asks for an update", 1, shadowOf(notifications).size());
    }

    private void register() throws InterruptedException {
        // Stored first because login reads the credentials from these preferences.
        SharedPrefs.editString(context, "user_email", EMAIL);
        SharedPrefs.editString(context, "user_password", PASSWORD);
        registration.registerUser(EMAIL, PASSWORD);
        await(RegisterUserSuccessEvent.class);
    }

    /** A stored session as a sign-in leaves it, so calls go straight to their request. */
    private void signIn() {
        SharedPrefs.editString(context, "user_id", "u1");
        SharedPrefs.editString(context, "authentication_session", "t1");
        // Joda's toString gives an ISO 8601 time an hour ahead, so the session stays live through
        // the test.
        SharedPrefs.editString(context, "authentication_session_expires", new DateTime().plusHours(1).toString());
    }

    /**
     * Polls for up to 10 s; each pass runs queued main-looper tasks so callbacks waiting there
     * deliver their events, and a timeout throws AssertionError.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    // Returning right after the remove keeps the for-each from throwing
                    // ConcurrentModificationException.
                    events.remove(event);
                    return type.cast(event);
                }
            }
            // Gives background requests time between passes, at most about 500 passes before the
            // deadline.
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the test take its clients from the app's graph. */
    @Module(injects = WebServiceTest.class, addsTo = AppModule.class, library = true)
    public static class Clients {
    }

    /**
     * Nested so its binary name is WebServiceTest$Clients$$ModuleAdapter, the name Dagger 1 loads
     * for Clients. The arguments mirror the annotation: this test's members key, no static
     * injections, no overrides, no includes, incomplete because it adds to AppModule, and library.
     */
    public static final class Clients$$ModuleAdapter extends ModuleAdapter<Clients> {
        public Clients$$ModuleAdapter() {
            super(Clients.class, new String[] {"members/mellaria.mobi.ws.WebServiceTest"}, new Class<?>[0], false,
                    new Class<?>[0], false, true);
        }

        @Override
        public Clients newModule() {
            return new Clients();
        }
    }
}
