/*
 * Holds the request code, title, message, button texts and theme of a permission rationale
 * request, and can travel in a Parcel. writeToParcel writes requestCode, title, message, positive
 * text, negative text, theme and extra in that order. The Parcel constructor must read them back
 * in exactly that order. The host activity and context are not parcelled, so an instance rebuilt
 * from a Parcel has both null.
 */
package app.permission2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import mlkit.camera.ParcelCreator;

public final class PermissionRequest implements Parcelable {

	public final int requestCode;

	public final String title;

	public final String message;

	public final String positiveText;

	public final String negativeText;

	public AppCompatActivity host;


	public Context context;

	public final int theme;

	public final int extra;

	public PermissionRequest(Parcel parcel) {
		super();
		this.requestCode = parcel.readInt();
		this.title = parcel.readString();
		this.message = parcel.readString();
		this.positiveText = parcel.readString();
		this.negativeText = parcel.readString();
		this.theme = parcel.readInt();
		this.extra = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.requestCode);
		out.writeString(this.title);
		out.writeString(this.message);
		out.writeString(this.positiveText);
		out.writeString(this.negativeText);
		out.writeInt(this.theme);
		out.writeInt(this.extra);
	}

	public PermissionRequest(
			AppCompatActivity activity,
			int requestCode, String title, String message, String positiveText, String negativeText, int theme) {
		this.context = this.host = activity;
		this.requestCode = requestCode;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.theme = theme;
		// extra is 0 from this constructor; a different value can only come from a Parcel.
		this.extra = 0;
	}

	public static final Creator<PermissionRequest> CREATOR = new ParcelCreator(6);
}
