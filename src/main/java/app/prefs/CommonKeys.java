/*
 * Holds string constants for shared keys, each built by prefixing COMMON_, so KEY_ABOUT is
 * COMMON_ABOUT and KEY_PREFERENCES_EXPORT is COMMON_PREFERENCES_EXPORT. The class is abstract, so
 * subclasses inherit these keys and build it through the protected constructor.
 */
package app.prefs;

public abstract class CommonKeys extends PreferencesFilterBase {

    static {
        "COMMON_".concat("VERSION");
    }

    public static final String KEY_ABOUT = "COMMON_".concat("ABOUT");
    public static final String KEY_LICENSE = "COMMON_".concat("LICENSE");
    public static final String KEY_MANUAL = "COMMON_".concat("MANUAL");
    public static final String KEY_NEWS = "COMMON_".concat("NEWS");
    public static final String KEY_VERSION_DUP = "COMMON_".concat("VERSION");
    public static final String KEY_VIDEOS = "COMMON_".concat("VIDEOS");
    public static final String KEY_WELCOME = "COMMON_".concat("WELCOME");
    public static final String KEY_SYSTEMID = "COMMON_".concat("SYSTEMID");
    public static final String KEY_PASSWORD = "COMMON_".concat("PASSWORD");
    public static final String KEY_TERMS_AND_CONDITIONS = "COMMON_".concat("TERMS_AND_CONDITIONS");
    public static final String KEY_PRIVACY_POLICY = "COMMON_".concat("PRIVACY_POLICY");
    public static final String KEY_PERMISSIONS = "COMMON_".concat("PERMISSIONS");

    public static final String KEY_PREFERENCES_IMPORT = "COMMON_".concat("PREFERENCES_IMPORT");
    public static final String KEY_PREFERENCES_EXPORT = "COMMON_".concat("PREFERENCES_EXPORT");

    public static final String KEY_PERMISSIONS_ONAPPSTART_CHECKED = "COMMON_".concat("PERMISSIONS_ONAPPSTART_CHECKED");
    public static final String KEY_PERMISSIONS_ONLICENSEDLG_CHECKED = "COMMON_".concat("PERMISSIONS_ONLICENSEDLG_CHECKED");


    /**
     * Protected so only subclasses can create it; it passes null, 0 and null straight to the base
     * constructor.
     */
    protected CommonKeys() {
        super(null, 0, null);
    }

}
