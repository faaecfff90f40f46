package licensing;

/**
 * License types and special modes.
 */
public enum LicenseKind {

    /** Keep no License state */
    None,

    /** Activation */
    Activation,

    /**
     * Each license kind has its own feedback category in LicenseManager.sendStateFeedback.
     */
    License_AllDevices,

    License_SingleDevice
}
