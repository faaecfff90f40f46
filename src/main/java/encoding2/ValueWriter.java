package encoding2;

import java.io.IOException;

/**
 * Interface for writing values.
 *
 */
public interface ValueWriter {

    /**
     * Add a string value.
     * @param s the String value to add
     * @return ValueWriter this instance
     */
    ValueWriter addString(String s) throws IOException;

    /**
     * Add a boolean value.
     * @param b the boolean value to add
     * @return ValueWriter this instance
     */
    ValueWriter addBoolean(boolean b) throws IOException;
}
