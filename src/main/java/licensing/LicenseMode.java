package licensing;

/** License file load mode */
public enum LicenseMode {
	/** Invalid mode for license file */
	MODE_INVALID,
	/** Mode for license file to get license */
	MODE_GETLICENSE,
	/** Mode for license file to find product entry */
	MODE_FINDPRODUCT
}
