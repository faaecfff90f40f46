package app.mlkit;

/**
 * Stored by name under "mlkit_select_mode". Migration maps the older names onto these two.
 */
public enum SelectMode {
	// Manual selection of single or multiple barcodes.
	MANUAL,
	// Returns after first identified barcode.
	AUTO
}
