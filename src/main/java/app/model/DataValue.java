/*
 * Holds one optional string value. The base class always reports UTF-8 as its encoding, and
 * subclasses can override both accessors.
 */
package app.model;

import java.nio.charset.StandardCharsets;

public class DataValue {
    public static final String DEFAULT_ENCODING = StandardCharsets.UTF_8.name();

    public final String value;

    public DataValue() {
        this.value = null;
    }

    public String getEncoding() {
        return DEFAULT_ENCODING;
    }

    public String getValue() {
        return this.value;
    }

    public DataValue(String value) {
        this.value = value;
    }
}
