package cloudsync;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class holds the state of an OAuth permission and just has three states:
 * DENIED: Permission is granted for none of the scopes in this group of permission scopes.
 * GRANTED: Permission is granted for all scopes in this group of permission scopes.
 * PARTIALLY_GRANTED: Permission is granted for some of the permission scopes.
 */
public enum PermissionState {
    DENIED,
    PARTIALLY_GRANTED,
    GRANTED;

    /**
     * Filters a copy of the expected scopes down to the granted ones. Example: expected [a, b]
     * with granted [b, c] gives [b], which is PARTIALLY_GRANTED; granted [a, b] gives GRANTED. A
     * null granted list yields GRANTED only when nothing is expected; a non-null list with nothing
     * expected yields DENIED.
     */
    public static PermissionState resolve(OAuthScope expectedScopes, ArrayList<String> granted) {
        if (granted != null) {
            // Copied so that remove() leaves the caller's expected scopes untouched.
            OAuthScope accountScopes = new OAuthScope(expectedScopes);
            OAuthScope accountScopesGranted = new OAuthScope(granted);

            ArrayList<String> permissions = accountScopes.permissions;
            Iterator<String> permissionIterator = permissions.iterator();
            while (permissionIterator.hasNext()) {
                String permission = permissionIterator.next();
                if (!accountScopesGranted.permissions.contains(permission)) {
                    permissionIterator.remove();
                }
            }
            if (permissions.isEmpty())
                return PermissionState.DENIED;
            else if (!accountScopes.equals(expectedScopes))
                return PermissionState.PARTIALLY_GRANTED;
            else
                return PermissionState.GRANTED;
        }
        else {
            return expectedScopes.permissions.isEmpty() ? PermissionState.GRANTED : PermissionState.DENIED;
        }
    }
}
