package encoding;

import app.scan.datawedge.EncodationRules;

/**
 * Triplet encoder with two character sets chosen by mode: mode 0 writes
 * lower-case letters, digits and space as one value and everything else behind
 * a shift value; mode 1 accepts only CR, '*', '>', space, digits and upper-case
 * letters.
 */
public final class SpecialModeEncoder extends encoders.TripletEncoder
{
    public final int mode;

    @Override
    public final int getEncodingMode()
    {
        switch (mode)
        {
            case 0:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public void handleEnd(EncoderContext context, StringBuilder buffer)
    {
        switch (mode)
        {
            case 1:
                final StringBuilder codewords = context.codewords;
                context.updateSymbolInfo(codewords.length());
                final int available = context.symbolInfo.getDataCapacity() - codewords.length();
                final int count = buffer.length();
                // Give the unwritten characters back; codeword 254 is written unless
                // at most one character remains and it fills the symbol exactly
                context.position -= count;
                final String message = context.message;
                if (message.length() - context.trailingCount - context.position > 1 || available > 1 ||
                    message.length() - context.trailingCount - context.position != available)
                {
                    context.writeChar('\u00fe');
                }
                if (context.newEncoding < 0)
                {
                    context.newEncoding = 0;
                }
                break;
            default:
                super.handleEnd(context, buffer);
                break;
        }
    }

    /**
     * In mode 1, writes full triplets and stops as soon as the look-ahead
     * prefers another encodation; other modes use the inherited behaviour.
     */
    @Override
    public void encode(EncoderContext context)
    {
        if (mode == 1)
        {
            final StringBuilder buffer = new StringBuilder();
            while (context.hasMoreChars())
            {
                final char c = context.currentChar();
                context.position++;

                encodeChar(c, buffer);

                if (buffer.length() % 3 == 0)
                {
                    encoders.TripletEncoder.writeNextTriplet(context, buffer);
                    int newMode = EncodationRules.lookAhead(context.message, context.position, 3);
                    if (newMode != 3)
                    {
                        // Look-ahead prefers another encodation: hand over to encodation 0
                        context.newEncoding = 0;
                        break;
                    }
                }
            }
            handleEnd(context, buffer);
            return;
        }
        super.encode(context);
    }

    /**
     * Appends the values for one character to the buffer.
     *
     * @param c
     *            the character to encode
     * @param buffer
     *            the buffer of values not yet written
     * @return the number of values appended
     */
    @Override
    public final int encodeChar(char c, final StringBuilder buffer)
    {
        switch (this.mode)
        {
            case 0:
                if (c == ' ')
                {
                    buffer.append('\u0003');
                    return 1;
                }
                if (c >= '0' && c <= '9')
                {
                    buffer.append((char)(c - 44));
                    return 1;
                }
                if (c >= 'a' && c <= 'z')
                {
                    buffer.append((char)(c - 83));
                    return 1;
                }
                if (c < ' ')
                {
                    buffer.append('\0');
                    buffer.append(c);
                    return 2;
                }
                if (c <= '/')
                {
                    buffer.append('\u0001');
                    buffer.append((char)(c - 33));
                    return 2;
                }
                if (c <= '@')
                {
                    buffer.append('\u0001');
                    buffer.append((char)(c - 43));
                    return 2;
                }
                if (c >= '[' && c <= '_')
                {
                    buffer.append('\u0001');
                    buffer.append((char)(c - 69));
                    return 2;
                }
                if (c == '`')
                {
                    buffer.append('\u0002');
                    buffer.append((char)0);
                    return 2;
                }
                if (c <= 'Z')
                {
                    buffer.append('\u0002');
                    buffer.append((char)(c - 64));
                    return 2;
                }
                if (c <= 127)
                {
                    buffer.append('\u0002');
                    buffer.append((char)(c - 96));
                    return 2;
                }
                // Characters above 127 get an upper shift and are encoded as c - 128
                buffer.append("\1\u001E");
                int len = encodeChar((char)(c - 128), buffer);
                return len + 2;
            default:
                if (c == '\r')
                {
                    buffer.append((char)0);
                }
                else if (c == '*')
                {
                    buffer.append((char)1);
                }
                else if (c == '>')
                {
                    buffer.append((char)2);
                }
                else if (c == ' ')
                {
                    buffer.append((char)3);
                }
                else if (c >= '0' && c <= '9')
                {
                    buffer.append((char)(c - 44));
                }
                else if (c >= 'A' && c <= 'Z')
                {
                    buffer.append((char)(c - 51));
                }
                else
                {
                    EncodationRules.illegalCharacter(c);
                }
                return 1;
        }
    }

    public SpecialModeEncoder(final int mode)
    {
        super(15);
        this.mode = mode;
    }
}
