/*
 * Stand-in for Google's sign-in service (the Play services account chooser and the OAuth consent
 * screen), which cannot run here. It signs in with a Google account ("com.google") that the
 * device's AccountManager holds, the one named if it is there, grants the scopes asked for and
 * hands out the access token of the account for the Google API calls.
 */
package signinservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInService {

    private GoogleSignInService() {
    }

    /** The account to sign in with, or null when the device holds no Google account. */
    public static String chooseAccount(Context context, String preferred) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (account.name.equals(preferred)) {
                return account.name;
            }
        }
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /** The scopes granted to the account: all scopes asked for. */
    public static ArrayList<String> grantScopes(String accountName, List<String> scopes) {
        return accountName == null ? new ArrayList<String>() : new ArrayList<>(scopes);
    }

    /** The OAuth credential of the account for the given scope string ("oauth2: a b"). */
    public static GoogleAccountCredential credential(Context context, String scope) {
        return new GoogleAccountCredential(context, scope) {
            @Override
            public String getToken() {
                return "stand-in-token-" + getSelectedAccountName();
            }
        };
    }
}
