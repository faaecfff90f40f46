package com.milerio.android.bluescanner.inputform;

import java.util.ArrayList;
import java.util.List;

/**
 * Form metadata. A new instance has no title, an empty field type list, and icons and preview off.
 */
public final class FormDescriptor {
	public String title;
	public List fieldTypes;
	public boolean hasIcons;
	public boolean hasPreview;
	public FormDescriptor() {
		super();
		this.title = null;
		this.fieldTypes = new ArrayList();
		this.hasIcons = false;
		this.hasPreview = false;
	}
}
