/*
 * Checks two kinds of MultiHandler: kind 21 builds a URL-encoded licence query, and kind 23
 * repairs MaxiCode codewords with Reed-Solomon error correction. The MaxiCode tests build a valid
 * codeword block with the ZXing encoder and then damage it.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.util.HashMap;

import org.junit.Test;

public class MultiHandlerTest {

    /** Kind 21: the licence request is a URL-encoded query; null values are left out. */
    @Test
    public void licenceRequestEncodesItsParameters() {
        MultiHandler request = new MultiHandler(21, false);
        request.target = new HashMap<String, String>();
        // putStringValue takes the value first and the key second.
        request.putStringValue("a b&c", "code");
        request.putStringValue(null, "city");
        assertEquals("toas-01.ashx?code=a+b%26c", request.toString());
    }

    private static byte[] primaryMessage() {
        // Ten 6-bit data words, for example i = 1 gives (7 + 3) & 0x3F = 10, then ten slots for
        // the check words.
        int[] words = new int[20];
        for (int i = 0; i < 10; i++) {
            words[i] = (i * 7 + 3) & 0x3F;
        }
        // GF(64) matches the 6-bit words; encode writes 10 check words after the 10 data words.
        new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64).encode(words, 10);
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = (byte) words[i];
        }
        return bytes;
    }

    /** Kind 23: damaged MaxiCode codewords are corrected in place. */
    @Test
    public void maxiCodeDecoderCorrectsDamagedCodewords() throws Exception {
        byte[] expected = primaryMessage();
        byte[] damaged = expected.clone();
        // Two wrong words; 10 check words can fix up to 5 errors.
        damaged[2] ^= 0x15;
        damaged[7] ^= 0x01;
        new MultiHandler(23).correctErrors(damaged, 0, 10, 10, 0);
        // Only the first 10 bytes, the data words, are compared.
        assertArrayEquals(java.util.Arrays.copyOf(expected, 10), java.util.Arrays.copyOf(damaged, 10));
    }

    /** Kind 23: more damage than the error codewords can carry is a checksum failure. */
    @Test
    public void maxiCodeDecoderRejectsTooManyErrors() {
        byte[] damaged = primaryMessage();
        // Eight wrong words are more than the 5 that 10 check words can fix.
        for (int i = 0; i < 8; i++) {
            damaged[i] ^= 0x2A;
        }
        assertThrows(ChecksumException.class,
                () -> new MultiHandler(23).correctErrors(damaged, 0, 10, 10, 0));
    }
}
