package mellaria.mobi.sync.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.UUID;

import javax.inject.Inject;

import mellaria.mobi.injects.base.BaseContentObserver;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactEmail;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.utils.ContactSyncUtils;
import mellaria.mobi.utils.Devices;
import mellaria.mobi.utils.ExceptionsHandler;
import mellaria.mobi.utils.Logs;
import mellaria.mobi.utils.PhoneUtils;

/**
 * Observes contact changes and stores newly added contacts.
 */
public class ContactsContentObserver extends BaseContentObserver {
	@Inject
	protected ContactRepository contactRepository;
	@Inject
	protected ContactSyncRepository contactSyncRepository;

	private static ContactsContentObserver instance = null;
	private Context context;

	/**
	 * Lazy, unsynchronized singleton. The first caller's context is kept for the life of the
	 * process, and later calls ignore their argument.
	 */
	public static ContactsContentObserver getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsContentObserver(context);
		}
		return instance;
	}

	private ContactsContentObserver(Context context) {
		super(context, null);
		this.context = context;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;

		try {

			Logs.info("[OBSERVER][CONTACTS] ContentObserver onChange (will search for new contacts)");
			// Set before the early returns below. The outer finally clears it on every path,
			// including those returns and any exception.
			ContactSyncUtils.setObserverDoing(context, true);

			// The new contacts search is for primary devices only.
			if (!Devices.isPrimary(context)) {
				Logs.info("[OBSERVER][CONTACTS] device is not primary");
				return;
			}

			// Don't search for new contacts before the initial backup is done.
			if (!SyncUtils.isInitialBackupDone(context)) {
				Logs.debug("[OBSERVER][CONTACTS] Too early to search for new contacts");
				return;
			}

			cursor = ContactSyncUtils.getViewContacts(context);
			if (cursor == null) {
				return;
			}

			// Set once any contact is inserted, so a single sync request covers the whole scan.
			boolean isNewContacts = false;

			try {

				int cidColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID);
				// Data's display name: StructuredName.DISPLAY_NAME is data1, the phone number in these rows.
				int displayNameColumn = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
				int starredColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.STARRED);
				int mimetypeColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
				int data1Column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DATA1);
				int data2Column = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DATA2);
				int lookupColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY);
				int versionColumn = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DATA_VERSION);

				// The scan expects rows grouped by ascending contact id. The inner loop consumes
				// rows until the id grows, so the outer loop never advances the cursor itself.
				boolean continueWhile = cursor.moveToNext();
				while (continueWhile) {
					// Stays true only when neither the native id nor the lookup key is already
					// stored.
					boolean isCurrentNewContact = true;
					int rowStart = cursor.getPosition();
					try {
						long currContactId = cursor.getLong(cidColumn);
						String currLookup = cursor.getString(lookupColumn);

						Contact newContact = null;

						//	Fresh new contact?
						if ((contactRepository.existsByNativeId("" + currContactId) ||
								contactRepository.existsByNativeLookupKey("" + currLookup))) {
							isCurrentNewContact = false;
						} else {
							//	If new, populate with base fields.
							newContact = new Contact();
							newContact.id = UUID.randomUUID().toString();
							newContact.fullName = cursor.getString(displayNameColumn);
							newContact.nativeId = "" + currContactId;
							newContact.nativeLookupKey = cursor.getString(lookupColumn);
							// STARRED is stored by the provider as 1 or 0.
							newContact.isStarred = cursor.getInt(starredColumn) == 1;
							// Not DATA_VERSION (a small edit counter): getSince(last sync time) must find it.
							newContact.version = System.currentTimeMillis();
						}

						// Equals currContactId on entry, so the inner loop starts on this same row
						// and handles its email or phone data.
						long currNativeId = cursor.getLong(cidColumn);

						// Add the email addresses and phone numbers, if any, for this contact.
						while (currNativeId <= currContactId && continueWhile) {

							// Only rows of a new contact are read; known contacts are just skipped.
							if (currNativeId == currContactId && isCurrentNewContact) {
								String mimetype = cursor.getString(mimetypeColumn);

								if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
									ContactEmail email = new ContactEmail();
									// Populate the simple fields.
									email.id = UUID.randomUUID().toString();
									email.contactId = newContact != null ? newContact.id : null;
									email.email = cursor.getString(data1Column);
									email.title = ContactSyncUtils.getEmailTitleFromNativeType(cursor.getString(data2Column));

									newContact.emails.add(email);
								} else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
									ContactPhone phone = new ContactPhone();
									// Populate the simple fields.
									phone.id = UUID.randomUUID().toString();
									phone.contactId = newContact != null ? newContact.id : null;
									phone.phoneNumber = cursor.getString(data1Column);
									phone.strictPhoneNumber = PhoneUtils.strictify(phone.phoneNumber);
									phone.title = ContactSyncUtils.getPhoneTitleFromNativeType(cursor.getString(data2Column));

									newContact.phones.add(phone);
								}
							}

							// Every row advances the cursor here. The loop ends when the next row
							// belongs to a higher contact id or the cursor runs out.
							continueWhile = cursor.moveToNext();
							if (continueWhile) {
								currNativeId = cursor.getLong(cidColumn);
							}

						}


						if (isCurrentNewContact) {
							//	Insert in database.
							isNewContacts = true;

							Logs.info("[OBSERVER][CONTACTS] New Contact! (" + newContact.id + ")");
							Logs.debug(newContact.toString());

							contactRepository.insert(newContact);
						}

					} catch (Exception e) {
						ExceptionsHandler.handle(e);
						// A row that fails before the inner loop moves on is skipped, so the
						// scan goes on.
						if (cursor.getPosition() == rowStart) {
							continueWhile = cursor.moveToNext();
						}
					}
				}
			} finally {
				// Closes the cursor even when a column lookup throws.
				cursor.close();
			}

			//	If there are new contacts here, initiate the sync.
			if (isNewContacts) {
				// Runs once per change notification, however many contacts were inserted.
				SyncUtils.syncContactsNow(context);
			}
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		} finally {
			ContactSyncUtils.setObserverDoing(context, false);
		}
	}
}
