/*
 * Holds an ordered list of OAuth scope strings with no duplicates. Every constructor starts from
 * an empty list and fills it through addAll, so a copy or a new scope keeps the order in which
 * each string was first seen.
 */
package cloudsync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OAuthScope {
    public final ArrayList<String> permissions;

    public OAuthScope(OAuthScope copy) {
        this.permissions = new ArrayList<String>();
        this.addAll(copy.permissions);
    }

    public OAuthScope(ArrayList permissions) {
        this.permissions = new ArrayList<String>();
        this.addAll(permissions);
    }

    public OAuthScope(String... permissions) {
        this.permissions = new ArrayList<String>();
        this.addAll(Arrays.asList(permissions));
    }

    /**
     * Skips strings already present, so adding ["a", "b", "a"] to an empty scope leaves ["a",
     * "b"]; each check scans the whole list.
     */
    public final void addAll(List<String> permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission))
                this.permissions.add(permission);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof OAuthScope) {
            OAuthScope target = (OAuthScope) o;
            // Compares the lists in order, so scopes ["a", "b"] and ["b", "a"] are not equal.
            return this.permissions.equals(target.permissions);
        }

        return false;
    }
}
