/*
 * Parcelable settings for ConfigDialog: a tag, three flags, a resource id or inline text for the
 * title, message and three buttons, and a theme id. writeToParcel writes the tag, then the flags
 * as single bytes, then each id followed by its text only when the id is -1, then the theme.
 */
package ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.jammer.ParcelCreator;

public final class DialogArgs implements Parcelable
{
    public static final Parcelable.Creator<DialogArgs> CREATOR;
    public boolean dismissible;
    public boolean cancelable;
    public boolean touchOutsideCancels;
    
    /**
     * For ConfigDialog, a positive value is a resource id and -1 selects the matching text field;
     * any other value omits that part.
     */
    public int titleRes;
    public int messageRes;
    public int positiveRes;
    public int negativeRes;
    public int neutralRes;
    
    public String tag;
    public int themeRes;
    public CharSequence titleText;
    public CharSequence messageText;
    public CharSequence positiveText;
    public CharSequence negativeText;
    public CharSequence neutralText;
    
    static {
        // The creator must read fields in exactly the order writeToParcel writes them, reading a
        // text only after an id of -1.
        CREATOR = (Parcelable.Creator)new ParcelCreator(18);
    }
    
    @Override
    public final int describeContents() {
        // Contains no file descriptors.
        return 0;
    }
    
    // a resource id of -1 means the matching text is written inline
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.tag);
        parcel.writeByte((byte)(this.dismissible ? 1 : 0));
        parcel.writeByte((byte)(this.cancelable ? 1 : 0));
        parcel.writeByte((byte)(this.touchOutsideCancels ? 1 : 0));
        parcel.writeInt(this.titleRes);
        if (this.titleRes == -1) {
            TextUtils.writeToParcel(this.titleText, parcel, flags);
        }
        parcel.writeInt(this.messageRes);
        if (this.messageRes == -1) {
            TextUtils.writeToParcel(this.messageText, parcel, flags);
        }
        parcel.writeInt(this.positiveRes);
        if (this.positiveRes == -1) {
            TextUtils.writeToParcel(this.positiveText, parcel, flags);
        }
        parcel.writeInt(this.negativeRes);
        if (this.negativeRes == -1) {
            TextUtils.writeToParcel(this.negativeText, parcel, flags);
        }
        parcel.writeInt(this.neutralRes);
        if (this.neutralRes == -1) {
            TextUtils.writeToParcel(this.neutralText, parcel, flags);
        }
        parcel.writeInt(this.themeRes);
    }
}
