package encoding;

import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;

/**
 * Things the algorithms need to keep 'in their pocket' while running.
 */
public final class EncoderContext
{
    /** The message to be encoded. */
    public final String message;

    /** How we should force the symbol shape. */
    public SymbolShapeHint forcedShape;

    /** The symbol info chosen for the current codeword count; <code>null</code> until first looked up. */
    public SymbolInfo symbolInfo;

    /** The codewords written so far. */
    public final StringBuilder codewords;

    /** Location in message we're handling now. */
    public int position;

    /**
     * Number of characters at the end of the message that are not encoded.
     */
    public int trailingCount;

    /**
     * The encodation to switch to next, or -1 while none has been chosen.
     */
    public int newEncoding;

    /**
     * Creates an <code>EncoderContext</code>.
     *
     * @param message
     *            the message to be encoded
     */
    public EncoderContext(String message)
    {
        // Characters ISO-8859-1 cannot represent come out as '?'. A '?' whose source character was
        // not '?' therefore marks unsupported input.
        final byte[] bytes = message.getBytes(StandardCharsets.ISO_8859_1);
        final StringBuilder sb = new StringBuilder(bytes.length);
        for (final byte typeByte : bytes)
        {
            // Mask to 0..255 so bytes above 127 do not sign-extend into large char values.
            final char c = (char)(typeByte & 0xff);
            if (c == '?' && message.charAt(sb.length()) != '?')
            {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
            sb.append(c);
        }
        this.message = sb.toString();
        this.forcedShape = SymbolShapeHint.FORCE_NONE;
        this.codewords = new StringBuilder(message.length());
        // -1 means no switch has been chosen yet; encoders only set it when it is still negative.
        this.newEncoding = -1;
    }

    /**
     * Returns the current character to handle.
     *
     * @return the current character to handle.
     */
    public char currentChar()
    {
        return message.charAt(position);
    }

    /**
     * Returns <code>true</code> if more characters need encoding.
     *
     * @return <code>true</code> if more characters need encoding.
     */
    public boolean hasMoreChars()
    {
        // The last trailingCount characters are never reported, so encoding stops that many
        // characters before the end.
        return this.position < (message.length() - this.trailingCount);
    }

    /**
     * Looks up symbol info for the given codeword count unless the current
     * symbol info already holds that many codewords.
     *
     * @param codewordCount
     *            the number of codewords that must fit
     */
    public void updateSymbolInfo(final int codewordCount)
    {
        // A lookup happens only when the count exceeds the current capacity. A smaller count keeps
        // the larger symbol already chosen.
        if (symbolInfo == null || codewordCount > symbolInfo.getDataCapacity())
        {
            symbolInfo = SymbolInfo.lookup(codewordCount, this.forcedShape);
        }
    }

    /**
     * Appends a codeword to the codeword string.
     *
     * @param c
     *            the character to write
     */
    public void writeChar(final char c)
    {
        this.codewords.append(c);
    }
}
