/*
 * Reads the rationale dialog's button texts, message, theme, request code and permissions from a
 * Bundle, under the same keys PermissionRationaleDialog.newInstance writes. A missing theme or
 * request code reads as 0.
 */
package app.permission2;

import android.os.Bundle;

public final class DialogArgs {
	public final String positiveText;

	public final String negativeText;
	public final String message;

	public final int theme;

	public final int requestCode;

	public final String[] permissions;

	public DialogArgs(Bundle args) {
		this.positiveText = args.getString("positiveButton");
		this.negativeText = args.getString("negativeButton");
		this.message = args.getString("rationaleMsg");
		this.theme = args.getInt("theme");
		this.requestCode = args.getInt("requestCode");
		this.permissions = args.getStringArray("permissions");
	}
}
