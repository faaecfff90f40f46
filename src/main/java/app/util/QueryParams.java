package app.util;

import android.net.Uri;

import java.util.HashMap;

/**
 * Splits the parameter text of a web form call, written as a query string (name=value&...), into
 * its decoded values.
 */
public final class QueryParams {
    private QueryParams() {
    }

    public static HashMap<String, String> parse(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(name), Uri.decode(value));
        }
        return params;
    }
}
