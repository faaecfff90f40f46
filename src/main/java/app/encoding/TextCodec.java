/*
 * Converts raw bytes, digit runs and text into base-900 codeword characters, which it appends to a
 * StringBuilder owned by the caller. encodeBytes packs bytes six at a time and encodeNumeric packs
 * digits in chunks of up to 44. encodeText maps each character to a value from 0 to 29 in one of
 * four sub-modes, then pairs those values into codewords. encodeText returns the sub-mode it ends
 * in, so a caller can pass it back as codeSet on the next call. The lookup tables are built once
 * at class load and shared by every call.
 */
package app.encoding;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class TextCodec {

    public static final byte[] alphabetUpper;
    public static final byte[] alphabetLower;
    public static final byte[] upperIndex;
    public static final byte[] lowerIndex;
    public static final Charset charset;

    static {
        alphabetUpper = new byte[]{};
        alphabetLower = new byte[]{};
        upperIndex = new byte[128];
        lowerIndex = new byte[128];
        charset = StandardCharsets.ISO_8859_1;

        // Every entry stays -1 unless that byte value occurs in the alphabet, so a -1 means not
        // present. Each positive byte maps to its position, with a later duplicate overwriting an
        // earlier one. Zero and negative bytes are skipped because they cannot index the table.
        Arrays.fill(upperIndex, (byte)-1);
        for (int i = 0; i < alphabetUpper.length; i++) {
            final byte c = alphabetUpper[i];
            if (c > 0) {
                upperIndex[c] = (byte)i;
            }
        }
        Arrays.fill(lowerIndex, (byte)-1);
        for (int i = 0; i < alphabetLower.length; i++) {
            final byte c = alphabetLower[i];
            if (c > 0) {
                lowerIndex[c] = (byte)i;
            }
        }
    }

    /**
     * Writes one marker codeword chosen from length and codeSet, then the payload. Length 1 with
     * codeSet 0 takes the first marker, a length divisible by six the second, and any other length
     * the third. Example: length 7 takes the third marker, its first six bytes become five
     * codewords, and the seventh byte is appended as it is.
     */
    public static void encodeBytes(int length, int codeSet, StringBuilder sb, byte[] codewords) {
        if (length == 1 && codeSet == 0) {
            sb.append('\u0391');    // single byte
        } else if (length % 6 == 0) {
            sb.append('\u039C');    // length is a multiple of 6
        } else {
            sb.append('\u0385');
        }
        int i = 0;
        if (length >= 6) {
            char[] byteCodeWords = new char[5];
            while (length - i >= 6) {
                // Six bytes form a 48-bit value, which fits in a long. Since 900^5 is about 5.9e14
                // and exceeds 2^48, five base-900 digits always hold it.
                long word = 0;
                for (int j = 0; j < 6; j++) {
                    word <<= 8;
                    word += (codewords[i + j] & 0xFF);
                }
                // The remainders come out least significant first, so the following loop appends
                // them in reverse.
                for (int j = 0; j < 5; j++) {
                    byteCodeWords[j] = (char)(word % 900L);
                    word /= 900L;
                }
                for (int j = 4; j >= 0; j--) {
                    sb.append(byteCodeWords[j]);
                }
                i += 6;
            }
        }
        // Any leftover bytes, fewer than six, become one codeword each with a value from 0 to 255.
        for (; i < length; i++) {
            sb.append((char)(0xFF & codewords[i]));
        }
    }

    /**
     * Splits the range into chunks of at most 44 digits and writes each chunk in base 900, most
     * significant digit first. For example, length 100 gives chunks of 44, 44 and 12. The range
     * must hold only decimal digits, or the BigInteger constructor throws NumberFormatException.
     */
    public static void encodeNumeric(int startPos, int length, String data, StringBuilder sb) {
        StringBuilder sb2 = new StringBuilder(1 + length / 3);
        final BigInteger baseNum = BigInteger.valueOf(900);
        final BigInteger mainNum = BigInteger.valueOf(0);

        int i = 0;
        while (i < length) {
            sb2.setLength(0);
            int compNum = Math.min(44, length - i);
            final int startPos2 = startPos + i;
            // The leading 1 keeps leading zeros. The chunk 05 becomes 105 and encodes as the
            // single codeword 105, instead of collapsing to 5.
            final String num = "1" + data.substring(startPos2, startPos2 + compNum);
            BigInteger bigNum = new BigInteger(num);
            // The do-while always emits at least one digit per chunk.
            do {
                sb2.append((char)bigNum.mod(baseNum).intValue());
                bigNum = bigNum.divide(baseNum);
            } while (!bigNum.equals(mainNum));
            for (int j = sb2.length() - 1; j >= 0; j--) {
                sb.append(sb2.charAt(j));
            }
            i += compNum;
        }
    }

    /**
     * Walks length characters from startPos and gives each a value in the current sub-mode. When a
     * character belongs to another sub-mode, it first inserts a switch or a one-character shift.
     * Switches end in continue, so the same character is read again in the new sub-mode. The first
     * character is read before length is checked, so callers pass a length of at least 1. Any
     * character looked up in upperIndex or lowerIndex must be below 128.
     */
    public static int encodeText(int startPos, int length, int codeSet, String data, StringBuilder sb) {
        StringBuilder sb2 = new StringBuilder(length);
        int curPos = 0;
        while (true) {
            int ci = startPos + curPos;
            char c = data.charAt(ci);
            byte[] upperIndex = TextCodec.upperIndex;
            // a sub-mode switch re-reads the same character
            switch (codeSet) {
                case 0:
                    if (isUpperAlpha(c)) {
                        if (c == ' ') {
                            sb2.append('\u001A');
                        } else {
                            sb2.append((char)(c - 65));
                        }
                    } else if (isLowerAlpha(c)) {
                        codeSet = 1;
                        sb2.append('\u001B');
                        continue;
                    } else if (upperIndex[c] != -1) {
                        codeSet = 2;
                        sb2.append('\u001C');
                        continue;
                    } else {
                        sb2.append('\u001D');
                        sb2.append((char)lowerIndex[c]);
                    }
                    break;
                case 1:
                    if (isLowerAlpha(c)) {
                        // Space counts as lowercase here, so in sub-mode 1 it stays value 26
                        // without a switch.
                        if (c == ' ') {
                            sb2.append('\u001A');
                        } else {
                            sb2.append((char)(c - 97));
                        }
                    } else if (isUpperAlpha(c)) {
                        sb2.append('\u001B');
                        sb2.append((char)(c - 65));
                    } else if (upperIndex[c] != -1) {
                        sb2.append('\u001C');
                        codeSet = 2;
                        continue;
                    } else {
                        sb2.append('\u001D');
                        sb2.append((char)lowerIndex[c]);
                    }
                    break;
                case 2:
                    if (upperIndex[c] != -1) {
                        sb2.append((char)upperIndex[c]);
                    } else if (isUpperAlpha(c)) {
                        codeSet = 0;
                        sb2.append('\u001C');
                        continue;
                    } else if (isLowerAlpha(c)) {
                        codeSet = 1;
                        sb2.append('\u001B');
                        continue;
                    } else if (ci + 1 < length && lowerIndex[data.charAt(ci + 1)] != -1) {
                        codeSet = 3;
                        sb2.append('\u0019');
                        continue;
                    } else {
                        sb2.append('\u001D');
                        sb2.append((char)lowerIndex[c]);
                    }
                    break;
                default:
                    // Sub-mode 3 exits by writing 29 and returning to sub-mode 0, where the same
                    // character is read again.
                    if (lowerIndex[c] == -1) {
                        sb2.append('\u001D');
                        codeSet = 0;
                        continue;
                    }
                    sb2.append((char)lowerIndex[c]);
                    break;
            }
            curPos++;
            if (curPos >= length) {
                break;
            }
        }
        // two sub-mode values are packed into one codeword
        int state = 0;
        // Example: "Ab" starting in sub-mode 0 gives the values 0, 27 and 1. The first pair
        // becomes 0*30+27 = 27. The odd final value 1 is padded with 29, giving 1*30+29 = 59.
        int l = sb2.length();
        for (int i = 0; i < l; i++) {
            if (i % 2 != 0) {
                state = sb2.charAt(i) + (state * 30);
                sb.append((char)state);
            } else {
                state = (char)sb2.charAt(i);
            }
        }
        if (l % 2 != 0) {
            sb.append((char)((state * 30) + 29));
        }
        // The caller should start its next encodeText call from this sub-mode.
        return codeSet;
    }

    public static boolean isLowerAlpha(char c) {
        return c == ' ' || (c >= 'a' && c <= 'z');
    }

    public static boolean isUpperAlpha(char c) {
        return c == ' ' || (c >= 'A' && c <= 'Z');
    }
}
