/*
 * Keeps contacts in three tables, reached through the ContactDB, ContactPhoneDB and ContactEmailDB
 * helpers, and joins them in code. Single and full reads fetch contact rows, then fill each
 * contact's phones and emails with separate queries, and the NoDetails reads skip that step.
 * Writes replace a contact by deleting its row, phones and emails before inserting the new ones.
 * Sync support reads contacts by version and keeps pending delete ids through SyncUtils under one
 * preference key. Phone lookups narrow a match by comparing more and more trailing digits.
 */
package mellaria.mobi.model.contact.repositories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactEmail;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.repositories.db.ContactDB;
import mellaria.mobi.repositories.db.ContactEmailDB;
import mellaria.mobi.repositories.db.ContactPhoneDB;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;
import mellaria.mobi.utils.StringUtils;

public class ContactRepositoryDB implements ContactRepository {
    private static final String TAG = "[ContactRepositoryDB]";

    // Database fields
    ContactDB db = null;
    /**
     * Phone and email rows belong to a contact through their contactId column, which
     * delete(String) uses.
     */
    ContactPhoneDB dbPhones = null;
    ContactEmailDB dbEmails = null;
    Context context;

    /**
     * The context is kept for the sync-delete preference calls.
     */
    public ContactRepositoryDB(Context context) {
        this.context = context;
        this.db = ContactDB.getInstance(context);
        this.dbPhones = ContactPhoneDB.getInstance(context);
        this.dbEmails = ContactEmailDB.getInstance(context);
    }

    @Override
    public Contact get(String id) {
        Contact contact = db.get(id);
        if (contact != null) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        return contact;
    }

    @Override
    public Contact getByNativeId(String nativeId) {
        Contact contact = db.getFromNativeId(nativeId);
        if (contact != null) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }
        return contact;
    }

    @Override
    public Contact getByNativeLookupKey(String nativeLookupKey) {
        Contact contact = db.getFromNativeLookupKey(nativeLookupKey);
        if (contact != null) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        return contact;
    }

    @Override
    public List<Contact> getAll() {
        // Each contact costs two more queries, one for phones and one for emails.
        List<Contact> contacts = getAllNoDetails();

        for (Contact contact : contacts) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        return contacts;
    }

    @Override
    public List<Contact> getAllNoDetails() {
        // Sorted by fullName ascending, as are the two MellaRia splits.
        List<Contact> contacts = this.db.getAll("fullName ASC");

        return contacts;
    }

    @Override
    public List<Contact> getAllMellaRia() {
        List<Contact> contacts = getAllMellaRiaNoDetails();

        for (Contact contact : contacts) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        return contacts;
    }

    @Override
    public List<Contact> getAllMellaRiaNoDetails() {
        // Splits on null only. An empty mellariaUserId lands in this list even though
        // isMellaRia() returns false for it.
        String whereClause = "mellariaUserId IS NOT NULL";

        List<Contact> contacts = this.db.getAllWhere(whereClause, "fullName ASC");

        return contacts;
    }

    @Override
    public List<Contact> getAllExceptMellaRia() {
        List<Contact> contacts = getAllExceptMellaRiaNoDetails();

        for (Contact contact : contacts) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        return contacts;
    }

    @Override
    public List<Contact> getAllExceptMellaRiaNoDetails() {
        // Complement of getAllMellaRiaNoDetails: the two together cover every row, splitting on
        // null alone.
        String whereClause = "mellariaUserId IS NULL";

        List<Contact> contacts = this.db.getAllWhere(whereClause, "fullName ASC");

        return contacts;
    }

    @Override
    public List<Contact> getAllWithEmptyStrictPhoneNumber() {
        // Selects phones whose strictPhoneNumber is null or empty; the empty string is passed as a
        // bound argument.
        List<ContactPhone> contactPhoneList = dbPhones.getAllWhere(
                "strictPhoneNumber IS NULL OR strictPhoneNumber=?",
                new String[]{""},
                "contactId",
                null,
                null
        );

        Logs.debug(TAG, "[getAllWithEmptyStrictPhoneNumber] contactPhoneList size: " + contactPhoneList.size() );

        List<Contact> contactList = new ArrayList<>();

        for (ContactPhone phone : contactPhoneList) {

            if (phone == null || phone.contactId == null) {
                Logs.warn(TAG, "[getAllWithEmptyStrictPhoneNumber] phone or phone.id null, skipping.");
                continue;
            }
            Logs.debug(TAG, "[getAllWithEmptyStrictPhoneNumber] Adding phone with id: " + phone.contactId);
            // Loads the full contact for each phone, so a contact with several such phones appears
            // once for each of them in the result.
            Contact contact = get(phone.contactId);

            if (contact != null)
                contactList.add(contact);
            else
                Logs.warn(TAG, "[getAllWithEmptyStrictPhoneNumber] Couldn't find contact for id: " + phone.contactId);
        }

        return contactList;
    }

    @Override
    public void insert(Contact contact) {
        if (contact != null) {
            // An existing row with this id is removed with its phones and emails first, so insert
            // acts as a replace and leaves no stale entries.
            if (db.exists("id", contact.id))
                delete(contact);

            db.insert(contact);
            // The phones and emails lists are iterated without a null check, so they must not be
            // null.
            for (ContactPhone phone : contact.phones)
                dbPhones.insert(phone);

            for (ContactEmail email : contact.emails)
                dbEmails.insert(email);
        }
    }

    @Override
    public boolean exists(String id) {
        return db.exists("id", id);
    }

    @Override
    public boolean existsByNativeId(String nativeId) {
        return db.exists("nativeId", nativeId);
    }

    @Override
    public boolean existsByNativeLookupKey(String lookupKey) {
        return db.exists("nativeLookupKey", lookupKey);
    }

    @Override
    public void update(Contact contact) {
        if (contact != null) {
            // Deletes and then reinserts, so updating a contact that was never stored inserts it.
            delete(contact);

            db.insert(contact);
            dbPhones.deleteAll(contact);
            for (ContactPhone phone : contact.phones)
                dbPhones.insert(phone);

            dbEmails.deleteAll(contact);
            for (ContactEmail email : contact.emails)
                dbEmails.insert(email);
        }
    }

    @Override
    public void delete(Contact contact) {
        if (contact != null) {
            db.delete(contact.id);
            dbPhones.deleteAll(contact);
            dbEmails.deleteAll(contact);
        }
    }

    @Override
    public void delete(String id) {
        // Null or empty ids are ignored; phones and emails are removed through their contactId
        // column because no Contact object is at hand.
        if (id != null && !id.isEmpty()) {
            db.delete(id);
            dbPhones.delete("contactId", id);
            dbEmails.delete("contactId", id);
        }
    }

    @Override
    public List<Contact> getSince(long timestamp) {
        List<Contact> result;

        // Greater than or equal, so a contact whose version equals the timestamp is returned
        // again.
        result = db.getGreaterThan("version", timestamp);

        // Each returned contact gets its phones and emails loaded.
        for (Contact contact: result) {
            contact.phones = dbPhones.getAllForContact(contact);
            contact.emails = dbEmails.getAllForContact(contact);
        }

        Logs.debug(TAG, "[getSince] timestamp: "
                + timestamp + ", result.size(): "
                + result.size()
        );

        return result;
    }

    /**
     * All three sync-delete methods share Prefs.CONTACT_SYNC_V2_DELETES, so the ids saved here are
     * the ones getSyncDeletes returns and removeSyncDeletes clears.
     */
    @Override
    public List<String> getSyncDeletes() {
        return SyncUtils.getSyncDeletes(context, Prefs.CONTACT_SYNC_V2_DELETES);
    }

    @Override
    public void removeSyncDeletes(Collection<String> ids) {
        SyncUtils.removeSyncDeletes(context, Prefs.CONTACT_SYNC_V2_DELETES, ids);
    }

    @Override
    public void saveSyncDeletes(List<String> ids) {
        SyncUtils.saveSyncDeletes(context, Prefs.CONTACT_SYNC_V2_DELETES, ids);
    }

    @Override
    public List<String> getContactIdByPhoneNumber(String phoneNumber) {
        List<String> contactIds = new ArrayList<>();
        List<ContactPhone> contactPhones;

        // Starts with a 7-digit suffix match, and a single hit is returned directly. With several
        // hits the suffix grows to 8, 9 and 10 digits while more than one phone still matches, and
        // cachedPhones holds the previous, wider result. If the last query leaves exactly one
        // phone, its contactId is returned; otherwise (none or still several) the ids from
        // cachedPhones are returned. Example: 3 matches at 7 digits, 2 at 8 and 0 at 9 gives the
        // two ids found at 8 digits. A contact with several matching phones can appear more than
        // once.
        contactPhones = getContactPhoneFromNumber(phoneNumber, 7);
        if (contactPhones != null && contactPhones.size() > 0) {
            if (contactPhones.size() == 1) {
                contactIds.add(contactPhones.get(0).contactId);
            } else {
                int numberLength = 8;
                List<ContactPhone> cachedPhones = new ArrayList<>();

                // numberLength < 11 caps the narrowing at a 10-digit suffix, and the
                // post-increment makes each query use the current length before it grows.
                while (contactPhones.size() > 1 && numberLength < 11) {
                    cachedPhones.clear();
                    cachedPhones.addAll(contactPhones);
                    contactPhones = getContactPhoneFromNumber(phoneNumber, numberLength++);
                }

                if (contactPhones.size() == 1)
                    contactIds.add(contactPhones.get(0).contactId);
                else {
                    for (ContactPhone contactPhone : cachedPhones)
                        contactIds.add(contactPhone.contactId);
                }
            }
        }

        return contactIds;
    }

    public List<ContactPhone> getContactPhoneFromNumber(String phonenumber, int length) {
        List<ContactPhone> contactPhones;

        // Null or empty input gives an empty list without touching the database.
        if (StringUtils.isNullOrEmpty(phonenumber))
            contactPhones = new ArrayList<>();
        else {
            String likeString = "=";

            String strictPhoneNumber = PhoneUtils.strictify(phonenumber);

            String strictQueryString;

            // Longer numbers are matched by their trailing digits only
            if (strictPhoneNumber.length() > length) {
                // With a leading %, LIKE matches any stored strictPhoneNumber that ends in these
                // digits; a number no longer than length must match exactly with =.
                String minifiedNumber = PhoneUtils.minify(strictPhoneNumber, length);
                strictQueryString = "%" + minifiedNumber;
                likeString = "LIKE";
            } else
                strictQueryString = strictPhoneNumber;

            contactPhones = new ArrayList<ContactPhone>();

            SQLiteDatabase phonesDatabase = dbPhones.getDatabase();

            // The number is bound as a selection argument, and only the operator is concatenated
            // into the clause.
            Cursor cursor = phonesDatabase.query(ContactPhoneDB.TABLE_NAME,
                    ContactPhoneDB.allColumns,
                    ContactPhoneDB.FIELD_STRICT_PHONE_NUMBER + " " + likeString + " ?",
                    new String[]{strictQueryString},
                    null,
                    null,
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactPhone contactPhone = dbPhones.toObject(cursor);
                    contactPhones.add(contactPhone);
                }
                // The cursor is closed after reading, and a query that returns null yields an
                // empty list.
                cursor.close();
            }
        }

        return contactPhones;
    }

    @Override
    public void empty() {
        Logs.debug("[CONTACT][REPOSITORY] empty()");

        // Clears all three tables and leaves the stored sync-delete ids untouched.
        this.db.empty();
        this.dbPhones.empty();
        this.dbEmails.empty();
    }

    @Override
    public void setUserId(String userId) {
        // Only the contact table receives the user id; phone and email rows are left as they are.
        this.db.setUserId(userId);
    }

    @Override
    public String getContactIdByNativeId(String nativeId) {
        // Reads the contact row by its nativeId column and returns its id, or null when no row
        // matches; phones and emails are not loaded.
        Contact contact = this.db.get("nativeId", nativeId);

        return contact != null ? contact.id : null;
    }
}
