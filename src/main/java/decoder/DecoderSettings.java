package decoder;

/**
 * Settings of the barcode decoder that the app configuration holds. The decoders read their
 * options from the preference store themselves, so it carries no values of its own yet.
 */
public final class DecoderSettings {
}
