package mellaria.mobi.repositories.db;

import java.lang.reflect.Field;

/**
 * The database and its tables are singletons in static fields, which outlive a Robolectric test:
 * a later test would keep the earlier test's database. Call reset() in @Before so the next use
 * opens the current test's own database.
 */
public final class FreshDatabase {

    public static void reset() throws Exception {
        SQLLiteDB old = (SQLLiteDB) instanceField(SQLLiteDB.class).get(null);
        if (old != null) {
            old.close();
        }
        for (Class<?> c : new Class<?>[]{SQLLiteDB.class, CallLogsDB.class, CallLogSyncDB.class, ContactDB.class,
                ContactPhoneDB.class, ContactEmailDB.class, ContactSyncDB.class, SmsDB.class, SmsSyncDB.class, SmsBatchDB.class}) {
            instanceField(c).set(null, null);
        }
    }

    private static Field instanceField(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        return f;
    }
}
