/*
 * Passes a string key unchanged to the NamedQuery superclass constructor.
 */
package app.db.job;

import db.query.NamedQuery;

public final class DataKey extends NamedQuery {

    public DataKey(String key) {
        super(key);
    }
}
