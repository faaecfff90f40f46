/*
 * Builds Google Sheets and Drive API clients for one device Google account and caches them on the
 * provider. getCredential checks the accounts permission on older Android, joins the scopes into
 * an "oauth2: " string and selects the device account whose name matches. Each service getter gets
 * that credential first, then creates the shared HTTP transport and JSON factory through
 * initServices, and builds its client against the configurable root URL. A client is built only
 * while its field is null, so a later change to accountName or scopes does not affect a client
 * already built.
 */
package cloudsync;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.PermissionUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.milerio.android.bluescanner.TApplicationBase;

import errors.ApiException;
import errors.ErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import signinservice.GoogleSignInService;

public final class SheetsDriveProvider {

    public static final Logger LOG = LoggerProvider.getLogger("GoogleAPIs");

    public final Context context;
    public final ExecutorService executor;

    /**
     * Must be non-null before a service is requested whenever the device has a Google account,
     * because getCredential calls equals on it.
     */
    public String accountName = null;

    public HttpTransport httpTransport;
    public JsonFactory jsonFactory;

    /**
     * Cached Sheets client, filled on first use by getSheetsService.
     */
    public Sheets sheetsService = null;
    public Drive driveService = null;
    /**
     * Cached Drive client built by getDriveService.
     */
    public Drive authorizedDrive = null;

    /**
     * Scopes for the Drive client; while this is null, getDriveService builds nothing and returns
     * the cached client, or null.
     */
    public OAuthScope scopes = null;

    /** Root URLs of the Sheets and Drive servers (settings; tests point them at this machine). */
    public static String sheetsRootUrl = Sheets.DEFAULT_ROOT_URL;
    public static String driveRootUrl = Drive.DEFAULT_ROOT_URL;

    public SheetsDriveProvider(TApplicationBase appContext, ExecutorService executor) {
        this.context = appContext.getApplicationContext();
        this.executor = executor;
    }

    /**
     * Static, and works on the given provider: it requests only the spreadsheets scope for
     * provider.accountName. The credential is fetched before initServices, so a missing permission
     * or unknown account throws ApiException before any transport is created.
     */
    public static Sheets getSheetsService(SheetsDriveProvider provider) throws ApiException {
        if (provider.sheetsService == null) {
            GoogleAccountCredential credential = provider.getCredential(provider.accountName, new OAuthScope("https://www.googleapis.com/auth/spreadsheets"));

            provider.initServices();

            Sheets.Builder apiContext = new Sheets.Builder(provider.httpTransport, provider.jsonFactory, credential);
            apiContext.setRootUrl(sheetsRootUrl);
            // Batch requests use the path "batch" relative to the configured root URL.
            apiContext.setBatchPath("batch");

            provider.sheetsService = apiContext.build();
        }
        return provider.sheetsService;
    }

    /**
     * Returns null when no sheet has the id. The loop does not stop at a match, so if ids repeat,
     * the last matching sheet wins.
     */
    public static Sheet findSheetById(Spreadsheet spreadsheet, int sheetId) {
        Sheet result = null;
        List<Sheet> sheets = spreadsheet.getSheets();
        for (Sheet sheet : sheets) {
            SheetProperties properties = sheet.getProperties();
            if (properties.getSheetId().equals(sheetId))
                result = sheet;
        }
        return result;
    }

    /**
     * Returns a credential bound to the named account. Up to API 25 (N_MR1), GET_ACCOUNTS must
     * already be granted, or MISSING_PERMISSION is thrown; newer versions skip this check. If no
     * "com.google" account carries the name, ACCOUNT_UNAVAILABLE is thrown.
     */
    public final GoogleAccountCredential getCredential(String accountName, OAuthScope scopes) throws ApiException {
        String[] permissions = {Manifest.permission.GET_ACCOUNTS};
        boolean accounts_permissions_missing = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && !PermissionUtils.hasPermissions(context, permissions);

        if (accounts_permissions_missing)
            throw new ApiException(context, ErrorCode.MISSING_PERMISSION);

        ArrayList<String> scopeList = scopes.permissions;
        // An empty scope list fails here with IllegalArgumentException, before any credential is
        // made.
        Preconditions.checkArgument(scopeList != null && scopeList.iterator().hasNext());

        // the scope string is "oauth2: " followed by the scopes separated by spaces
        StringBuilder joinedScopes = new StringBuilder();
        Iterator<String> iterator = scopeList.iterator();
        // A single scope such as the spreadsheets one gives "oauth2: " plus that scope with no
        // separator; two scopes "a" and "b" give "oauth2: a b". A null entry throws
        // NullPointerException through requireNonNull.
        if (iterator.hasNext()) {
            joinedScopes.append(Objects.requireNonNull(iterator.next()));
            while (iterator.hasNext()) {
                joinedScopes.append(' ');
                joinedScopes.append(Objects.requireNonNull(iterator.next()));
            }
        }
        GoogleAccountCredential credential = GoogleSignInService.credential(context, "oauth2: " + joinedScopes.toString());

        // now iterate all Google accounts and take the one matching the accountName
        Account[] accounts = credential.getGoogleAccountManager().getAccountManager().getAccountsByType("com.google");
        Account account = null;
        // Does not break on a match, so if several accounts share the name, the last one is
        // selected.
        for (Account a : accounts) {
            if (accountName.equals(a.name)) {
                account = a;
            }
        }

        if (account == null)
            throw new ApiException(context, ErrorCode.ACCOUNT_UNAVAILABLE);
        credential.setSelectedAccount(account);
        return credential;
    }

    public final Drive getDriveService() throws ApiException {
        // Both conditions must hold to build: no cached client yet and scopes already set.
        if ((authorizedDrive == null) && (scopes != null)) {
            GoogleAccountCredential credential = getCredential(accountName, scopes);

            initServices();

            // initiate the drive service
            authorizedDrive = new Drive.Builder(this.httpTransport, this.jsonFactory, credential).setRootUrl(driveRootUrl).build();
        }
        return authorizedDrive;
    }

    /**
     * Creates each object only while it is still null, so the Sheets and Drive clients share one
     * transport and one JSON factory.
     */
    public final void initServices() {
        if (httpTransport == null) {
            httpTransport = new NetHttpTransport();
        }
        if (jsonFactory == null) {
            jsonFactory = GsonFactory.getDefaultInstance();
        }
    }
}
