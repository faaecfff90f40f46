package licensing;

/** Activation file load mode */
public enum ActivationMode {
	/** Invalid mode for activation file */
	MODE_INVALID,
	/** Mode for activation file to get activation */
	MODE_GETACTIVATIONCODE,
	/** Mode for activation file to find product entry */
	MODE_FINDPRODUCT
}
