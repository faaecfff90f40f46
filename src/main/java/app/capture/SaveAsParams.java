package app.capture;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.nfc.settings.ParcelCreator;

/**
 * Helper POJO class to carry the parameters for starting a "CREATE_DOCUMENT" activity.
 */
public final class SaveAsParams implements Parcelable
{
	/**
	 * The file holding the content, its mime type, and the suggested name for the created
	 * document.
	 */
	public File file;
	public String mimeType;
	public String fileName;

	/**
	 * Constructs a parameters instance.
	 * 
	 * @param file
	 *            the file holding the content
	 * @param mimeType
	 *            the mime type describing the content
	 * @param fileName
	 *            the name of the file to create when saving
	 */
	public SaveAsParams(final File file, final String mimeType, final String fileName)
	{
		super();
		this.file = file;
		this.mimeType = mimeType;
		this.fileName = fileName;
	}

	/**
	 * Leaves all three fields null.
	 */
	public SaveAsParams()
	{
		super();
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Whatever reads this parcel back must read in this same order: file, mimeType, fileName.
		dest.writeSerializable(file);
		dest.writeString(mimeType);
		dest.writeString(fileName);
	}

	public static final Parcelable.Creator<SaveAsParams>	CREATOR	= new ParcelCreator(19);
}
