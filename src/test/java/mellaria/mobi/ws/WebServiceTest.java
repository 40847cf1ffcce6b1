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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import dagger.Module;
import dagger.internal.ModuleAdapter;
import mellaria.mobi.LocalServerRule;
import mellaria.mobi.injects.AppBus;
import mellaria.mobi.injects.GraphRetriever;
import mellaria.mobi.injects.modules.AppModule;
import mellaria.mobi.model.sms.Sms;
import mellaria.mobi.model.sync.SyncPayload;
import mellaria.mobi.utils.APIUtils;
import mellaria.mobi.utils.SharedPrefs;
import mellaria.mobi.ws.authentication.AuthenticationClient;
import mellaria.mobi.ws.authentication.events.LoginFailedEvent;
import mellaria.mobi.ws.authentication.events.LoginSuccessEvent;
import mellaria.mobi.ws.device.DeviceClient;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mellaria.mobi.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mellaria.mobi.ws.registration.RegistrationClient;
import mellaria.mobi.ws.registration.events.RegisterConfirmSuccessEvent;
import mellaria.mobi.ws.registration.events.RegisterUserFailedEvent;
import mellaria.mobi.ws.registration.events.RegisterUserSuccessEvent;
import mellaria.mobi.ws.user.UserClient;
import mellaria.mobi.ws.user.events.ChangePasswordFailedEvent;
import mellaria.mobi.ws.user.events.ChangePasswordSuccessEvent;
import mellaria.mobi.ws.user.events.GetUserSuccessEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-service clients, as the app's graph joins them, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    @Rule
    public LocalServerRule local = new LocalServerRule();

    @Inject RegistrationClient registration;
    @Inject AuthenticationClient authentication;
    @Inject DeviceClient device;
    @Inject UserClient user;
    @Inject SyncV2Client<Sms> smsSync;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        GraphRetriever.from(context).plus(new Clients()).inject(this);
        AppBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        AppBus.getInstance().unregister(listener);
    }

    @Test
    public void registersConfirmsPhoneNumberAndAccount() throws Exception {
        register();
        assertTrue(APIUtils.isStillAuthenticated(context));

        registration.registerUser(EMAIL, PASSWORD);
        assertEquals(ClientFailure.Type.CONFLICT, await(RegisterUserFailedEvent.class).failure.getType());

        device.updatePhoneNumber("+33612345678", "FRA");
        await(UpdatePhoneNumberSuccessEvent.class);
        String passCode = local.server.getLastPassCode();
        device.confirmPhoneNumber(passCode.equals("0000") ? "0001" : "0000");
        assertEquals(ClientFailure.Type.BAD_REQUEST, await(UpdatePhoneNumberConfirmedFailedEvent.class).getFailure().getType());
        device.confirmPhoneNumber(passCode);
        await(UpdatePhoneNumberConfirmedSuccessEvent.class);
        registration.confirmAccount(EMAIL);
        await(RegisterConfirmSuccessEvent.class);

        user.getUserAccount();
        GetUserSuccessEvent got = await(GetUserSuccessEvent.class);
        assertEquals("+33612345678", got.userPayload.phoneNumber);
        assertEquals("true", got.userPayload.isPhoneConfirmed);
        assertEquals("true", got.userPayload.isEmailConfirmed);
    }

    @Test
    public void logsInAndFailsUnauthorizedOnWrongPassword() throws Exception {
        register();
        String registered = SharedPrefs.getString(context, "authentication_session");
        authentication.login();
        await(LoginSuccessEvent.class);
        assertEquals("a live session is kept", registered, SharedPrefs.getString(context, "authentication_session"));

        APIUtils.cancelAuthentication(context);
        authentication.login();
        await(LoginSuccessEvent.class);
        assertNotEquals(registered, SharedPrefs.getString(context, "authentication_session"));
        assertTrue(APIUtils.isStillAuthenticated(context));

        APIUtils.cancelAuthentication(context);
        SharedPrefs.editString(context, "user_password", "wrong1");
        authentication.login();
        assertEquals(ClientFailure.Type.UNAUTHORIZED, await(LoginFailedEvent.class).failure.getType());
        assertFalse(APIUtils.isStillAuthenticated(context));
    }

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        // The server's token dies at once; its advertised minute is within the app's margin.
        local.server.setTokenLengthMillis(1);
        register();
        assertFalse(APIUtils.isStillAuthenticated(context));
        local.server.setTokenLengthMillis(30 * 60 * 1000L);

        user.getUserAccount();
        assertEquals(EMAIL, await(GetUserSuccessEvent.class).userPayload.email);
        assertTrue(APIUtils.isStillAuthenticated(context));
    }

    @Test
    public void changesPasswordAndLogsInWithTheNewOne() throws Exception {
        register();
        user.changePassword("wrong1", "secret2");
        assertEquals(ClientFailure.Type.BAD_REQUEST, await(ChangePasswordFailedEvent.class).getFailure().getType());
        user.changePassword(PASSWORD, "secret2");
        await(ChangePasswordSuccessEvent.class);

        APIUtils.cancelAuthentication(context);
        user.getUserAccount();
        await(GetUserSuccessEvent.class);
    }

    @Test
    public void syncsMessagesPageByPageWithDeletes() throws Exception {
        register();
        String userId = SharedPrefs.getString(context, "user_id");
        SyncPayload<Sms> page = payload(true, "a", "b", "c");
        long firstVersion = call(r -> smsSync.send(page, r));
        long lastVersion = call(r -> smsSync.send(payload(false, "d", "e"), r));
        assertTrue(lastVersion > firstVersion);

        // As MessagesSyncV2 pages: the first get past the last time, the next ones at the cursor.
        List<String> ids = new ArrayList<>();
        SyncPayload<Sms> got = null;
        for (int i = 0; i < 3; i++) {
            got = i == 0 ? get(1, null) : get(got.time, got.cursor);
            for (Sms sms : got.updates) {
                ids.add(sms.id + "@" + sms.version);
            }
            assertEquals(i < 2, got.hasMore);
        }
        assertEquals(Arrays.asList("a@" + firstVersion, "b@" + firstVersion, "c@" + firstVersion,
                "d@" + lastVersion, "e@" + lastVersion), ids);

        SyncPayload<Sms> delete = payload(false);
        delete.deletes = Arrays.asList("b");
        WebServiceTest.<Long>call(r -> smsSync.send(delete, r));
        got = get(got.time + 1, null);
        assertEquals(Arrays.asList("b"), got.deletes);
        assertTrue(got.updates.isEmpty());
        assertEquals(4, local.server.getSyncItems(userId, "messages").size());

        WebServiceTest.<Long>call(smsSync::deleteAll);
        assertTrue(local.server.getSyncItems(userId, "messages").isEmpty());
        assertTrue(get(1, null).updates.isEmpty());
    }

    @Test
    public void mapsFailuresAndHandlesUnauthorizedAndVersionChange() throws Exception {
        // The server is away: the connection is refused.
        local.server.stop();
        signIn();
        user.changePassword(PASSWORD, "secret2");
        ClientFailure failure = await(ChangePasswordFailedEvent.class).getFailure();
        assertEquals(ClientFailure.Type.SERVER_NOT_RESPONDING, failure.getType());
        assertTrue(failure.isRetryable());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        user.changePassword(PASSWORD, "secret2");
        assertEquals(ClientFailure.Type.INTERNET_NOT_AVAILABLE, await(ChangePasswordFailedEvent.class).getFailure().getType());
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

        AtomicInteger status = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("PPL-Version", "3.0");
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        try {
            int[] statuses = {400, 401, 403, 409, 505};
            ClientFailure.Type[] types = {ClientFailure.Type.BAD_REQUEST, ClientFailure.Type.UNAUTHORIZED,
                    ClientFailure.Type.FORBIDDEN, ClientFailure.Type.CONFLICT, ClientFailure.Type.UNKNOWN};
            for (int i = 0; i < statuses.length; i++) {
                signIn();
                status.set(statuses[i]);
                user.changePassword(PASSWORD, "secret2");
                failure = await(ChangePasswordFailedEvent.class).getFailure();
                assertEquals("status " + statuses[i], types[i], failure.getType());
                assertFalse(failure.isRetryable());
                assertEquals("401 ends the session", statuses[i] != 401, APIUtils.isStillAuthenticated(context));
            }
        } finally {
            server.stop(0);
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("505 with a newer API asks for an update", 1, shadowOf(notifications).size());
    }

    private void register() throws InterruptedException {
        SharedPrefs.editString(context, "user_email", EMAIL);
        SharedPrefs.editString(context, "user_password", PASSWORD);
        registration.registerUser(EMAIL, PASSWORD);
        await(RegisterUserSuccessEvent.class);
    }

    /** A stored session as a sign-in leaves it, so calls go straight to their request. */
    private void signIn() {
        SharedPrefs.editString(context, "user_id", "u1");
        SharedPrefs.editString(context, "authentication_session", "t1");
        SharedPrefs.editString(context, "authentication_session_expires", new DateTime().plusHours(1).toString());
    }

    private static SyncPayload<Sms> payload(boolean hasMore, String... ids) {
        SyncPayload<Sms> payload = new SyncPayload<>();
        payload.hasMore = hasMore;
        payload.deletes = new ArrayList<>();
        payload.updates = new ArrayList<>();
        for (String id : ids) {
            Sms sms = new Sms();
            sms.id = id;
            sms.text = "text " + id;
            payload.updates.add(sms);
        }
        return payload;
    }

    private SyncPayload<Sms> get(long since, String cursor) throws Exception {
        return call(r -> smsSync.get(since, cursor, 2, r));
    }

    private interface Request<T> {
        void send(Callback<T> callback);
    }

    private static <T> T call(Request<T> request) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        request.send(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.complete(t);
            }

            @Override
            public void failure(RetrofitError error) {
                result.completeExceptionally(error);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            for (Object event : events) {
                if (type.isInstance(event)) {
                    events.remove(event);
                    return type.cast(event);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the test take its clients from the app's graph. */
    @Module(injects = WebServiceTest.class, addsTo = AppModule.class, library = true)
    public static class Clients {
    }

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
