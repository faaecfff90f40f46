/*
 * Describes one cached image by its file, compression format and quality, all read back from a
 * name laid out by buildFileName, so the two methods must agree on that layout.
 */
package app.camera;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.jammer.ParcelCreator;

import java.io.File;
import java.util.Locale;

public final class ImageCacheEntry implements Parcelable {
	public File file;
	public Bitmap.CompressFormat format;
	public int quality;
	
	public ImageCacheEntry() {/*EMPTY*/}
	
	public final void parseFile(File image) {
		file = image;
		String name = file.getName();
		// Splitting on dots turns "img_12345_85.jpeg" into "img_12345_85" and "jpeg"; a name with
		// no dot or a second dot is rejected, and "jpg" fails below because it names no format
		// constant.
		String[] nameElements = name.split("\\.");
		if(nameElements.length != 2) {
			throw new IllegalArgumentException("Wrong file name format");
		}
		String formatExt = nameElements[1].toUpperCase(Locale.US);
		try {
			format = Bitmap.CompressFormat.valueOf(formatExt);
		} catch(IllegalArgumentException e) {
			throw new IllegalArgumentException("Wrong file extension");
		}
		String[] props = nameElements[0].split("_");
		if(!props[0].equals("img")) {
			throw new IllegalArgumentException("Wrong file name format");
		}
		// The middle field is never checked: "img_12345_85" gives quality 85, while a name with no
		// third field throws an index exception rather than IllegalArgumentException.
		quality = Integer.parseInt(props[2]);
		if(quality < 0 || quality > 100) {
			throw new IllegalArgumentException("Wrong file name format");			
		}
	}
	
	public static String buildFileName(long timestamp, Bitmap.CompressFormat format, int quality) {
		String result = new StringBuilder()
			.append("img")
			.append('_')
			.append(timestamp)
			.append('_')
			.append(quality)
			.append('.')
			.append(format.toString().toLowerCase(Locale.US))
			.toString();
		return result; 
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the path goes into the parcel; format and quality are not written.
		dest.writeString(file.getAbsolutePath());
	}
	
	public static final Parcelable.Creator<ImageCacheEntry> CREATOR = new ParcelCreator(9);
}
