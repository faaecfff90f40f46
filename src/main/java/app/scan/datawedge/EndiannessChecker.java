/*
 * Always throws a CharConversionException whose message embeds the given endianness text, so the
 * method never returns normally.
 */
package app.scan.datawedge;

import util.StringUtils;
import java.io.CharConversionException;

public abstract class EndiannessChecker {
    public static void rejectUnsupportedEndianness(String endianness) throws CharConversionException {
        throw new CharConversionException(StringUtils.concat(
                "Unsupported UCS-4 endianness (", endianness, ") detected"));
    }
}
