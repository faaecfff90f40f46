package textmode;

/**
 Text encoding mode.
 */
public enum TextMode {
    /**
     mode for upper case letters
     */
    UPPER,
    /**
     * mode for lower case letters
     */
    LOWER,
    /**
     * mixed mode
     */
    MIXED,
    /**
     * mode for digits
     */
    DIGIT,
    /**
     * mode for punctuation marks
     */
    PUNCT,
    /**
     * binary mode
     */
    BINARY

}
