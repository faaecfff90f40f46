/*
 * Callback that receives either a loaded account list or the failure.
 */
package cloudsync;

import java.util.ArrayList;

public interface AccountsResultCallback {
    void onAccountsLoaded(ArrayList results);

    void onError(Exception e);
}
