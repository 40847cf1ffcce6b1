// A small working replacement for the app's own server: its REST API, in memory, on loopback.
package mellaria.mobi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs in-process with the start command and the tests: start(), stop() and the getters below.
 */
public class LocalServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String KINDS = "(messages|contacts|calllogs)";
    private static final double CREDIT_PER_INVITE = 0.5;
    private static final Map<String, String> COUNTRIES = new HashMap<>();

    static {
        // Calling code -> ISO code as the app's SupportedCountries names it.
        String table = "1:USA 30:GRC 31:NLD 32:BEL 33:FRA 34:ESP 36:HUN 39:ITA 40:ROU 41:CHE 43:AUT"
                + " 44:GBR 45:DNK 46:SWE 47:NOR 48:POL 49:DEU 51:PER 52:MEX 54:ARG 55:BRA 56:CHL 58:VEN"
                + " 61:AUS 90:TUR 351:PRT 352:LUX 353:IRL 354:ISL 355:ALB 356:MLT 357:CYP 358:FIN 359:BGR"
                + " 370:LTU 371:LVA 372:EST 373:MDA 374:ARM 375:BLR 376:AND 377:MCO 378:SMR 380:UKR"
                + " 381:SRB 382:MNE 385:HRV 386:SVN 387:BIH 389:MKD 420:CZE 421:SVK 423:LIE 501:BLZ"
                + " 502:GTM 503:SLV 504:HND 505:NIC 506:CRI 507:PAN 591:BOL 592:GUY 593:ECU 594:GUF"
                + " 595:PRY 597:SUR 598:URY 994:AZE 995:GEO";
        for (String pair : table.split(" ")) {
            COUNTRIES.put(pair.split(":")[0], pair.split(":")[1]);
        }
    }

    private static class User {
        String id, email, password, phoneNumber;
        boolean emailConfirmed, phoneConfirmed;
        double credit;
        Set<String> invited = new HashSet<>();
    }

    private static class Device {
        String id, userId, type, gcmId, phoneNumber, pendingPhoneNumber, passCode;
        boolean primary;
    }

    private static class Session {
        String userId;
        long expires;
    }

    /** One kind of synced items (messages, contacts or call logs) of one user. */
    private static class SyncStore {
        Map<String, JsonObject> items = new HashMap<>();
        Map<String, Long> deletes = new HashMap<>();
    }

    private interface Action {
        Answer run(Call call);
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean authenticated;
        Action action;
    }

    private static class Answer {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static class Call {
        HttpExchange exchange;
        String[] params;
        byte[] body;
        Map<String, String> query = new HashMap<>();
        private JsonElement json;

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            if (json == null) {
                json = JsonParser.parseString(text());
            }
            return json;
        }

        JsonObject object() {
            return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
        }

        JsonArray array() {
            return json().isJsonArray() ? json().getAsJsonArray() : new JsonArray();
        }

        String field(String name) {
            return str(object(), name);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SyncStore> syncs = new HashMap<>();
    private final Map<String, JsonObject> messages = new HashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<byte[]> logFiles = new ArrayList<>();
    private final List<String> cemRequests = new ArrayList<>();
    private final List<String> mixpanelBodies = new ArrayList<>();
    private HttpServer server;
    private final long tokenLengthMillis = 30 * 60 * 1000L;
    private long lastVersion;
    private String lastPassCode;

    public LocalServer() {
        route("POST", "/registration/user", false, this::register);
        route("POST", "/registration/confirmation/account/{userId}", false, this::confirmAccount);
        route("GET", "/authentication", false, this::login);
        route("GET", "/numbers/{phoneNumber}/country", false, this::country);
        route("GET", "/users/{userId}", true, c -> json(userView(users.get(c.params[0]))));
        route("DELETE", "/users/{userId}", true, this::deleteUser);
        route("PUT", "/users/{userId}/password", true, this::changePassword);
        route("PUT", "/users/{userId}/devices/{deviceId}/phone_number", true, onDevice(1, this::phoneNumber));
        route("PUT", "/users/{userId}/devices/{deviceId}/phone_number/resend_passcode", true,
                onDevice(1, (c, d) -> d.pendingPhoneNumber == null ? status(400) : issuePassCode(d)));
        route("PUT", "/users/{userId}/devices/{deviceId}/phone_number/confirm", true, onDevice(1, this::confirmPhoneNumber));
        route("PUT", "/users/{userId}/devices/{deviceId}/gcm", true, onDevice(1, (c, d) -> {
            d.gcmId = c.field("gcmId");
            return ok();
        }));
        route("PUT", "/users/{userId}/devices/{deviceId}/v2/primary", true, onDevice(1, this::primary));
        route("POST", "/users/{userId}/social/invite", true, this::invite);
        route("POST", "/users/{userId}/messages", true, this::sendMessage);
        route("GET", "/users/{userId}/" + KINDS + "/sync/v2/deltas", true, this::syncGet);
        route("POST", "/users/{userId}/" + KINDS + "/sync/v2/deltas/{deviceId}", true, onDevice(2, this::syncPost));
        route("POST", "/users/{userId}/" + KINDS + "/sync/v2/deltas/{deviceId}/pages/{page}/{last}", true, onDevice(2, this::syncPost));
        route("DELETE", "/users/{userId}/" + KINDS + "/sync/v2/deltas/{deviceId}", true, onDevice(2, (c, d) -> {
            syncs.remove(c.params[0] + "/" + c.params[1]);
            return new Answer(200, Long.toString(serverTime()));
        }));
        route("DELETE", "/users/{userId}/timeline/sync/clear", true, c -> ok());
        route("POST", "/users/{userId}/log/{deviceId}/file", true, onDevice(1, (c, d) -> {
            logFiles.add(multipartPart(c, "logFile"));
            return ok();
        }));
        route("POST", "/users/{userId}/cem/email/{email}", true, c -> {
            cemRequests.add(c.params[0] + "/" + c.params[1]);
            return ok();
        });
        route("POST", "/users/{userId}/notifications", true, this::postNotifications);
        // Answers 1 for any body, even an empty or malformed one, where Mixpanel's endpoints
        // answer 0 for data they cannot accept; the body is kept raw, never decoded.
        route("*", "/(track|engage|groups)", false, c -> {
            mixpanelBodies.add(c.text());
            return new Answer(200, "1");
        });
        // Always answers an empty JSON object, whatever the query, where Mixpanel's /decide
        // answers with the in-app notifications and surveys set up for the user.
        route("*", "/decide", false, c -> new Answer(200, "{}"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String getLastPassCode() {
        return lastPassCode;
    }

    /** Raw request bodies posted to /track, /engage and /groups, oldest first. */
    public synchronized List<String> getMixpanelBodies() {
        return new ArrayList<>(mixpanelBodies);
    }

    /** Content of each uploaded log file part, oldest first. */
    public synchronized List<byte[]> getLogFiles() {
        return new ArrayList<>(logFiles);
    }

    /** The CEM emails asked for, each as "userId/email". */
    public synchronized List<String> getCemRequests() {
        return new ArrayList<>(cemRequests);
    }

    /** Notifications posted, oldest first, each as the app sent it. */
    public synchronized List<JsonObject> getNotifications() {
        return new ArrayList<>(notifications);
    }

    /** Messages a user sent through the server. */
    public synchronized List<JsonObject> getMessages(String userId) {
        List<JsonObject> sent = new ArrayList<>();
        messages.forEach((key, sms) -> {
            if (key.startsWith(userId + "/")) {
                sent.add(sms);
            }
        });
        return sent;
    }

    /** Stored items of a sync kind ("messages", "contacts" or "calllogs") for a user. */
    public synchronized List<JsonObject> getSyncItems(String userId, String kind) {
        SyncStore store = syncs.get(userId + "/" + kind);
        return store == null ? new ArrayList<JsonObject>() : new ArrayList<>(store.items.values());
    }

    private void route(String method, String path, boolean authenticated, Action action) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
        route.authenticated = authenticated;
        route.action = action;
        routes.add(route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Answer answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                answer = dispatch(exchange, method, path, body);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            answer = status(400);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = status(500);
        }
        System.out.println("[SERVER] " + method + " " + path + " -> " + answer.status);

        byte[] bytes = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        answer.headers.forEach(exchange.getResponseHeaders()::set);
        if (answer.body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private Answer dispatch(HttpExchange exchange, String method, String path, byte[] body) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equals(method)) {
                continue;
            }
            Call call = new Call();
            call.exchange = exchange;
            call.body = body;
            call.params = new String[matcher.groupCount()];
            for (int i = 0; i < call.params.length; i++) {
                call.params[i] = matcher.group(i + 1);
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    call.query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
                }
            }
            if (route.authenticated && !isAuthorized(call)) {
                return status(401);
            }
            return route.action.run(call);
        }
        return status(pathKnown ? 405 : 404);
    }

    private boolean isAuthorized(Call call) {
        String token = call.header("PPL-Authorization");
        Session session = sessions.get(token);
        if (session != null && session.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        return session != null && session.userId.equals(call.params[0]) && users.containsKey(session.userId);
    }

    // Authentication and registration

    private Answer register(Call c) {
        String email = c.field("email");
        String password = c.field("password");
        if (isEmpty(email) || isEmpty(password)) {
            return status(400);
        }
        if (userByEmail(email) != null) {
            return status(409);
        }
        User user = new User();
        user.id = newId();
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        Device device = newDevice(user, c.header("PPL-DeviceType"));
        return ok().header("PPL-Authorization", newToken(user.id))
                .header("PPL-Authorization-Length", tokenLengthMinutes())
                .header("PPL-DeviceId", device.id)
                .header("PPL-UserId", user.id);
    }

    private Answer confirmAccount(Call c) {
        User user = users.get(c.params[0]);
        if (user == null || !user.email.equalsIgnoreCase(c.field("email"))) {
            return status(400);
        }
        user.emailConfirmed = true;
        return ok();
    }

    private Answer login(Call c) {
        String[] credentials = c.header("PPL-Authentication").split(";", 2);
        User user = credentials.length == 2 ? userByEmail(credentials[0]) : null;
        if (user == null || !user.password.equals(credentials[1])) {
            return status(401);
        }
        Device device = devices.get(c.header("PPL-DeviceId"));
        if (device == null || !device.userId.equals(user.id)) {
            device = newDevice(user, c.header("PPL-DeviceType"));
        }
        JsonObject session = new JsonObject();
        session.addProperty("userId", user.id);
        session.addProperty("authorizationToken", newToken(user.id));
        session.addProperty("authorizationLength", tokenLengthMinutes());
        session.addProperty("deviceId", device.id);
        return json(session);
    }

    private Answer country(Call c) {
        String digits = c.params[0].replaceAll("\\D", "").replaceFirst("^0+", "");
        for (int length = Math.min(3, digits.length()); length > 0; length--) {
            String iso = COUNTRIES.get(digits.substring(0, length));
            if (iso != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("countryCode", iso);
                return json(answer);
            }
        }
        return status(404);
    }

    // Users and devices

    private JsonObject userView(User user) {
        JsonObject view = new JsonObject();
        view.addProperty("id", user.id);
        view.addProperty("email", user.email);
        view.addProperty("phoneNumber", user.phoneNumber);
        view.addProperty("isEmailConfirmed", String.valueOf(user.emailConfirmed));
        view.addProperty("isPhoneConfirmed", String.valueOf(user.phoneConfirmed));
        view.addProperty("credit", String.valueOf(user.credit));
        return view;
    }

    private Answer changePassword(Call c) {
        User user = users.get(c.params[0]);
        boolean transparent = "true".equalsIgnoreCase(c.header("PPL-Transparent"));
        String newPassword = c.field("newPassword");
        if ((!transparent && !user.password.equals(c.field("currentPassword"))) || isEmpty(newPassword)) {
            return status(400);
        }
        user.password = newPassword;
        return ok();
    }

    private Answer deleteUser(Call c) {
        String userId = c.params[0];
        users.remove(userId);
        devices.values().removeIf(d -> d.userId.equals(userId));
        sessions.values().removeIf(s -> s.userId.equals(userId));
        syncs.keySet().removeIf(key -> key.startsWith(userId + "/"));
        return ok();
    }

    /** Runs the action on the user's device named by path parameter index, else answers 404. */
    private Action onDevice(int index, BiFunction<Call, Device, Answer> action) {
        return c -> {
            Device device = devices.get(c.params[index]);
            return device != null && device.userId.equals(c.params[0]) ? action.apply(c, device) : status(404);
        };
    }

    private Answer phoneNumber(Call c, Device device) {
        String number = c.field("phoneNumber");
        if (isEmpty(number)) {
            return status(400);
        }
        device.pendingPhoneNumber = number;
        return issuePassCode(device);
    }

    private Answer issuePassCode(Device device) {
        device.passCode = String.format("%04d", random.nextInt(10000));
        lastPassCode = device.passCode;
        System.out.println("[SERVER] pass code for " + device.userId + ": " + device.passCode);
        return ok();
    }

    private Answer confirmPhoneNumber(Call c, Device device) {
        if (device.passCode == null || !device.passCode.equals(c.field("passCode"))) {
            return status(400);
        }
        User user = users.get(device.userId);
        device.phoneNumber = device.pendingPhoneNumber;
        device.passCode = null;
        user.phoneNumber = device.phoneNumber;
        user.phoneConfirmed = true;
        return ok();
    }

    private Answer primary(Call c, Device device) {
        for (Device other : devices.values()) {
            if (other.userId.equals(device.userId)) {
                other.primary = other == device;
            }
        }
        return ok();
    }

    private Answer invite(Call c) {
        User user = users.get(c.params[0]);
        for (JsonElement contactId : c.array()) {
            if (user.invited.add(contactId.getAsString())) {
                user.credit += CREDIT_PER_INVITE;
            }
        }
        JsonObject view = new JsonObject();
        view.addProperty("inviteFriends", user.invited.size());
        view.addProperty("credit", user.credit);
        view.addProperty("userId", user.id);
        view.addProperty("id", user.id);
        return json(view);
    }

    // Messages, sync, and the rest

    private Answer sendMessage(Call c) {
        JsonObject sms = c.object();
        if (str(sms, "id") == null) {
            sms.addProperty("id", newId());
        }
        messages.put(c.params[0] + "/" + str(sms, "id"), sms);
        return ok();
    }

    private SyncStore syncStore(Call c) {
        return syncs.computeIfAbsent(c.params[0] + "/" + c.params[1], key -> new SyncStore());
    }

    /** Items (and deletes) from sinceVersion on, past sinceCursor within that version, limit at a time. */
    private Answer syncGet(Call c) {
        long since = Long.parseLong(c.query.getOrDefault("sinceVersion", "0"));
        String cursor = c.query.get("sinceCursor");
        int limit = Integer.parseInt(c.query.getOrDefault("limit", "100"));
        SyncStore store = syncStore(c);

        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            if (isAfter(item.get("version").getAsLong(), str(item, "id"), since, cursor)) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("version").getAsLong())
                .thenComparing(item -> str(item, "id")));
        boolean hasMore = limit > 0 && items.size() > limit;
        List<JsonObject> page = hasMore ? items.subList(0, limit) : items;

        JsonObject payload = new JsonObject();
        JsonArray deletes = new JsonArray();
        for (Map.Entry<String, Long> delete : store.deletes.entrySet()) {
            if (isAfter(delete.getValue(), delete.getKey(), since, cursor)) {
                deletes.add(delete.getKey());
            }
        }
        JsonArray updates = new JsonArray();
        page.forEach(updates::add);
        if (hasMore) {
            JsonObject last = page.get(page.size() - 1);
            payload.addProperty("time", last.get("version").getAsLong());
            payload.addProperty("cursor", str(last, "id"));
        } else {
            payload.addProperty("time", serverTime());
        }
        payload.add("deletes", deletes);
        payload.add("updates", updates);
        payload.addProperty("hasMore", hasMore);
        return json(payload);
    }

    private static boolean isAfter(long version, String id, long since, String cursor) {
        return version > since || (version == since && (cursor == null || id.compareTo(cursor) > 0));
    }

    /** Stores updates and applies deletes, all under one new version, and answers that version. */
    private Answer syncPost(Call c, Device device) {
        SyncStore store = syncStore(c);
        long version = nextVersion();
        JsonObject payload = c.object();
        if (payload.has("deletes") && payload.get("deletes").isJsonArray()) {
            for (JsonElement id : payload.getAsJsonArray("deletes")) {
                store.items.remove(id.getAsString());
                store.deletes.put(id.getAsString(), version);
            }
        }
        if (payload.has("updates") && payload.get("updates").isJsonArray()) {
            for (JsonElement update : payload.getAsJsonArray("updates")) {
                JsonObject item = update.getAsJsonObject();
                String id = str(item, "id");
                if (id != null) {
                    item.addProperty("version", version);
                    store.items.put(id, item);
                    store.deletes.remove(id);
                }
            }
        }
        return new Answer(200, Long.toString(version));
    }

    /** The content of the named part of a multipart body, or the whole body if it is not found. */
    private static byte[] multipartPart(Call c, String name) {
        String type = c.header("Content-Type");
        int boundaryAt = type.indexOf("boundary=");
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("name=\"" + name + "\"");
        if (boundaryAt < 0 || nameAt < 0) {
            return c.body;
        }
        String boundary = "\r\n--" + type.substring(boundaryAt + 9).split(";")[0].replace("\"", "").trim();
        int start = text.indexOf("\r\n\r\n", nameAt) + 4;
        int end = text.indexOf(boundary, start);
        return start < 4 || end < 0 ? c.body : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private Answer postNotifications(Call c) {
        for (JsonElement notification : c.array()) {
            notifications.add(notification.getAsJsonObject());
        }
        return ok();
    }

    // Helpers

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Device newDevice(User user, String type) {
        Device device = new Device();
        device.id = newId();
        device.userId = user.id;
        device.type = type;
        devices.put(device.id, device);
        return device;
    }

    private String newToken(String userId) {
        Session session = new Session();
        session.userId = userId;
        session.expires = System.currentTimeMillis() + tokenLengthMillis;
        String token = newId();
        sessions.put(token, session);
        return token;
    }

    private String tokenLengthMinutes() {
        return String.valueOf(Math.max(1, (tokenLengthMillis + 59999) / 60000));
    }

    /** Current server time, never below a version already given out. */
    private long serverTime() {
        lastVersion = Math.max(lastVersion, System.currentTimeMillis());
        return lastVersion;
    }

    /** A version above every time and version answered before. */
    private long nextVersion() {
        lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
        return lastVersion;
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static Answer status(int code) {
        return new Answer(code, null);
    }

    private static Answer ok() {
        return status(200);
    }

    private static Answer json(JsonElement element) {
        return new Answer(200, element.toString());
    }
}
