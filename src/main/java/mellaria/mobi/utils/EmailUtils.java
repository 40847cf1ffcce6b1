/*
 * Validates email strings and picks an email address from the device's accounts, both with the
 * platform EMAIL_ADDRESS pattern.
 */
package mellaria.mobi.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EmailUtils {

	private static final String TAG ="[Emails]";
	
	/**
	 * Null is rejected up front; otherwise the whole sequence must match the pattern, not merely
	 * contain an address.
	 */
	public static boolean isValid(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	
	/**
	 * Returns the first account name that matches the email pattern, in AccountManager order. It
	 * returns an empty string if none match or if reading the accounts throws before any match.
	 * Names collected before an exception are still used.
	 */
	public static String getMainEmail(Context context) {
		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		ArrayList<String> emails = new ArrayList<String>();
		
	    try {
	        Account[] accounts = AccountManager.get(context).getAccounts();
	        for (Account account : accounts) {
	            if (emailPattern.matcher(account.name).matches()) {
	                String email = account.name;
	                emails.add(email);
	            }
	        }
	    } catch (Exception e) {
	    	Logs.error(TAG,"[getMainEmail] Problem getting email account");
	        ExceptionsHandler.handle(e);
	    }
	    
	    String mainEmail = "";
	    if(!emails.isEmpty()){
	    	mainEmail = emails.get(0);
	    }
	    
	    return mainEmail;
	}
	
}
