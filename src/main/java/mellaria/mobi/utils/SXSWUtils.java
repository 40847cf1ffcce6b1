/*
 * Shows a one-time yes/no dialog inside a fixed date window. On yes, it adds a single phone
 * contact to the contact repository and asks for an immediate contact sync. The answer is
 * remembered in a shown flag so the dialog is not offered again. If the first full contact sync
 * has not finished, a pending-add flag is stored instead of adding the contact at once.
 */
package mellaria.mobi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.UUID;

import org.joda.time.DateTime;

import mellaria.mobi.Prefs;
import mellaria.mobi.model.contact.Contact;
import mellaria.mobi.model.contact.ContactPhone;
import mellaria.mobi.model.contact.repositories.ContactRepository;
import mellaria.mobi.model.contact.repositories.ContactSyncRepository;
import mellaria.mobi.model.sms.repositories.SmsRepository;
import mellaria.mobi.sync.SyncUtils;
import mellaria.mobi.sync.utils.ContactSyncUtils;

public class SXSWUtils {
	// check if we should ask if the person is at SXSW
	// if so. Then we ask and if yes, we add a line waiter to their contacts
	
	public static void askIfSXSW(final Context context, final ContactRepository contactRepository, final SmsRepository smsRepository, final ContactSyncRepository contactSyncRepository) {
		// Both buttons set this flag. Closing the dialog without pressing a button does not reach
		// the listener, so the dialog can appear again on a later call.
		boolean shouldAsk = !SharedPrefs.getBoolean(context, Prefs.SXSW_POPUP_SHOWN);
		// 4 march to 17 march
		DateTime startDate = new DateTime(2014, 3, 4, 0, 0);
		DateTime endDate = new DateTime(2014, 3, 17, 0, 0);
		DateTime now = new DateTime();
		// isAfter and isBefore are strict, so the exact start and end instants are excluded. The
		// DateTime values use the device's default time zone.
		if (shouldAsk && now.isAfter(startDate) && now.isBefore(endDate)) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		            	SharedPrefs.editBoolean(context, Prefs.SXSW_POPUP_SHOWN, true);
		            	// The contact is only added after a full sync. Otherwise SXSW_ADD_CONTACT
		            	// records the request for later.
		            	if(Prefs.getBoolean(context, Prefs.CONTACTS_SYNC_FULL_DONE)) {
		            		addContact(context, contactRepository, smsRepository, contactSyncRepository);
		            	} else{
		            		Prefs.editBoolean(context, Prefs.SXSW_ADD_CONTACT, true);
		            	}
		                break;

		            case DialogInterface.BUTTON_NEGATIVE:
		            	SharedPrefs.editBoolean(context, Prefs.SXSW_POPUP_SHOWN, true);
		            	break;
		            }
		        }
		    };
		    // create ask whether we add contact here
			new AlertDialog.Builder(context)
		    .setTitle("At SXSWi 2014?")
		    .setMessage("Click YES to access our FREE and exclusive \"LINE WAITING SERVICE\" \nSXSWi LINE WAITERS will be added to your contacts")
		    .setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener)
		    .show();
		}

	}

	/**
	 * First looks up a contact id by the phone number through ContactSyncUtils, and adds nothing
	 * if one is found. Otherwise it checks a repository contact by name and, if that also fails,
	 * builds a contact with a random UUID and one mobile phone, inserts it and starts a sync.
	 */
	public static void addContact(final Context context, final ContactRepository contactRepository, final SmsRepository smsRepository, final ContactSyncRepository contactSyncRepository) {
		final String lineWaiterContactName = "  *SXSWi LINE WAITERS";
		final String lineWaiterPhoneNumber = "1555-555-0123";

		// check for contact number
		String contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, lineWaiterPhoneNumber);
		if (!StringUtils.isNullOrEmpty(contactId)) {
			// already exists
			Logs.debug("Contact id already");
		}
		else{
			// check if we have a name
			Contact lineWaiter = contactRepository.get(contactId);
			// The leading spaces are part of the compared name, so only an exact match skips
			// creation.
			if (lineWaiter != null && lineWaiter.fullName.equals(lineWaiterContactName)) {
				// already exists
				Logs.debug("Contact already exits");
			}else{
				// create contact
				final Contact lineWaiterContact = new Contact();
				lineWaiterContact.id = UUID.randomUUID().toString();
				lineWaiterContact.mellariaUserId = null;
				lineWaiterContact.fullName = lineWaiterContactName;
				final ContactPhone phone = new ContactPhone();
				// The phone carries the new contact's UUID before insertion, so both records share
				// one id.
				phone.contactId = lineWaiterContact.id;
				phone.title = "mobile";
				phone.phoneNumber = lineWaiterPhoneNumber;
				// Stores the strict form of the number next to the raw one, as computed by
				// PhoneUtils.strictify.
				phone.strictPhoneNumber = PhoneUtils.strictify(phone.phoneNumber);
				lineWaiterContact.phones.add(phone);
				
				contactRepository.insert(lineWaiterContact);
				SyncUtils.syncContactsNow(context);
			}
		}
	}
}
