/*
 * Builds the app's sync account from a string-resource name and the fixed type below, registers it
 * with the system AccountManager, and checks whether an account with that same name and type is
 * already on the device. getAccount supplies the identity that the other two methods register or
 * compare against.
 */
package mellaria.mobi.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import mellaria.mobi.R;
import mellaria.mobi.utils.Logs;

public class AccountBuilder {
    public static final String ACCOUNT_TYPE = "mellaria.mobi";

    Account mAccount;

    public static Account createSyncAccount(Context context) {
        Account newAccount = getAccount(context.getApplicationContext());
        AccountManager accountManager =
                (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists or cannot be added;
        // either way the built Account is returned, so callers still get the identity after a
        // failed add.
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
        	Logs.info("[ACCOUNT_BUILDER] Account added");
        } else {
            Logs.error("[ACCOUNT_BUILDER] Account not added");
        }

        return newAccount;
    }

    public static boolean syncAccountAlreadyExists(Context context) {
        Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccounts();

        for (Account account: accounts) {
            // Both name and type must match, so an account with this name but another type does
            // not count.
            boolean sameName = account.name.equals(context.getString(R.string.sync_account_name));
            boolean sameType = account.type.equals(ACCOUNT_TYPE);

            if (sameName && sameType) {
                return true;
            }
        }

        return false;
    }

    public static Account getAccount(Context context) {
        return new Account(
                context.getString(R.string.sync_account_name), ACCOUNT_TYPE);
    }
}
