/*
 * Compares two contacts field by field and describes their differences as text, using a null-safe
 * string equality helper.
 */
package mellaria.mobi.utils;

import mellaria.mobi.model.contact.Contact;

public class ContactUtils {

	/**
	 * Both contacts must be non-null. Each differing field appends a line made of a newline, a tab
	 * and "name: old -> new". For example, fullName Ann against Anna yields "Contact
	 * Differences:\n\tfullName: Ann -> Anna", while identical contacts yield only the header.
	 */
	public static String getDifferences(Contact c1, Contact c2){
		
		String output = "Contact Differences:";
		
		if(!areEquals(c1.fullName, c2.fullName)){
			output += "\n\tfullName: "+c1.fullName+" -> "+c2.fullName;
		}
		
		if(!areEquals(c1.mellariaUserId, c2.mellariaUserId)){
			output += "\n\tmellariaUserId: "+c1.mellariaUserId+" -> "+c2.mellariaUserId;
		}
		
		if(!areEquals(c1.dateOfBirth, c2.dateOfBirth)){
			output += "\n\tdateOfBirth: "+c1.dateOfBirth+" -> "+c2.dateOfBirth;
		}
		
		if(!areEquals(c1.details, c2.details)){
			output += "\n\tdetails: "+c1.details+" -> "+c2.details;
		}
		
		if(c1.isStarred != c2.isStarred){
			output += "\n\tisStarred: "+c1.isStarred+" -> "+c2.isStarred;
		}
		
		if(c1.version != c2.version){
			output += "\n\tversion: "+c1.version+" -> "+c2.version;
		}
		
		if(!areEquals(c1.nativeId, c2.nativeId)){
			output += "\n\tnativeId: "+c1.nativeId+" -> "+c2.nativeId;
		}

		if(!areEquals(c1.nativeLookupKey, c2.nativeLookupKey)){
			output += "\n\tnativeLookupKey: "+c1.nativeLookupKey+" -> "+c2.nativeLookupKey;
		}
		
		if(!areEquals(c1.nativeVersion, c2.nativeVersion)){
			output += "\n\tnativeVersion: "+c1.nativeVersion+" -> "+c2.nativeVersion;
		}
		
		// Nulls are handled: two nulls count as equal and one null counts as a difference;
		// otherwise the collections' own equals decides.
		if(c1.emails != null ? !c1.emails.equals(c2.emails) : c2.emails != null){
			output += "\n\temails: "+c1.emails+" -> "+c2.emails;
		}
		
		if(c1.phones != null ? !c1.phones.equals(c2.phones) : c2.phones != null){
			output += "\n\tphones: "+c1.phones+" -> "+c2.phones;
		}
		
		
		return output;
	}
	
	/**
	 * Two nulls are equal and one null is not; otherwise String.equals decides, so (null, "")
	 * gives false.
	 */
	public static boolean areEquals(String s1, String s2){
		
		
		if ((s1 == null && s2 != null)
				|| (s1 != null && s2 == null))
			return false;

		if (s1 == null && s2 == null)
			return true;

		return (s1.equals(s2));
	}
}
