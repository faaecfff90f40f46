package permissionsupport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a permission request run: the permissions asked for together, the explanation
 * (string resource, "%s" is the app name), whether it is shown before asking, whether to point to
 * the settings after a permanent denial, and what to do after a plain denial.
 */
public final class PermissionRequest implements Parcelable {

    public final String[] permissions;
    public int rationaleResId;
    public boolean showRationale;
    public boolean askAgain;
    public DenialAction deniedAction = DenialAction.NONE;

    public PermissionRequest(String... permissions) {
        this.permissions = permissions;
    }

    public PermissionRequest(Parcel in) {
        this.permissions = in.createStringArray();
        this.rationaleResId = in.readInt();
        this.showRationale = in.readByte() != 0;
        this.askAgain = in.readByte() != 0;
        this.deniedAction = DenialAction.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.permissions);
        dest.writeInt(this.rationaleResId);
        dest.writeByte(this.showRationale ? (byte) 1 : 0);
        dest.writeByte(this.askAgain ? (byte) 1 : 0);
        dest.writeInt(this.deniedAction.ordinal());
    }

    public static final Creator<PermissionRequest> CREATOR = new Creator<PermissionRequest>() {
        @Override
        public PermissionRequest createFromParcel(Parcel in) {
            return new PermissionRequest(in);
        }

        @Override
        public PermissionRequest[] newArray(int size) {
            return new PermissionRequest[size];
        }
    };
}
