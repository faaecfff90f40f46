package com.milerio.android.bluescanner.inputform;

import java.util.ArrayList;
import java.util.List;

/**
 * Form metadata. A new instance has no title, an empty field type list, and needs no location
 * and supports no additional styles.
 */
public final class FormDescriptor {
	public String title;
	public List fieldTypes;
	public boolean locationRequired;
	public boolean additionalStylesSupported;
	public FormDescriptor() {
		super();
		this.title = null;
		this.fieldTypes = new ArrayList();
		this.locationRequired = false;
		this.additionalStylesSupported = false;
	}
}
