package app.nfc.tech;

/**
 * The tag technologies the NFC reader handles; stored by constant name in the settings.
 */
public enum TagTechnology {
    NDEF("android.nfc.tech.Ndef"),
    NfcA("android.nfc.tech.NfcA"),
    NfcB("android.nfc.tech.NfcB"),
    NfcF("android.nfc.tech.NfcF"),
    NfcV("android.nfc.tech.NfcV"),
    IsoDep("android.nfc.tech.IsoDep");

    public final String techName;

    TagTechnology(final String techName) {
        this.techName = techName;
    }

    /** The technology of a Tag.getTechList() entry, or null for one not handled here. */
    public static TagTechnology fromTechName(final String name) {
        for (final TagTechnology tech : values()) {
            if (tech.techName.equals(name)) {
                return tech;
            }
        }
        return null;
    }
}
