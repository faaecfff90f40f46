/*
 * Holds everything the wizard collects across its pages: host and connection choice, TCP settings,
 * target, the pairing request's progress and the current error text. Pages and PairPresenter read
 * and write the public fields directly. writeToParcel flattens them in a fixed order for Android
 * parcelling.
 */
package app.wizard;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import app.jammer.ParcelCreator;
import app.util.ParcelUtils;
import session.ConnectionsState;

public final class WizardState implements Parcelable {

	public static final Creator<WizardState> CREATOR = new ParcelCreator(13);

	public HostType hostType;
	public ConnectionType connectionType;
	public boolean localFlag;
	public String hostName;
	public int tcpPort;
	public boolean skipVerify;
	public boolean useSsl;
	public boolean secure;
	public String keystoreLocation;
	public TargetType target;
	public ConnectionsState pairSession;
	public String errorMessage;

	public String pairCode;

	/**
	 * Host name, TCP port and keystore location come from app resources. errorMessage and pairCode
	 * start as "", which the pages' isEmpty checks treat the same as null.
	 */
	public WizardState(final WizardActivity activity) {
		this.hostType = HostType.NOT_INIT;
		this.connectionType = ConnectionType.NONE;

		this.localFlag = true;
		this.hostName = activity.getString(R.string.bluescanner_preferences_HOST_NAME);
		this.tcpPort = activity.getResources().getInteger(R.integer.bluescanner_preferences_TCP_PORT);
		this.skipVerify = false;
		this.secure = false;
		this.useSsl = false;
		this.keystoreLocation = activity.getString(R.string.bluescanner_preferences_CUSTOM_KEYSTORE_LOCATION);
		this.target = TargetType.MICROSOFT_OFFICE;
		this.pairSession = new ConnectionsState(1);
		this.errorMessage = "";

		this.pairCode = "";
	}

	/**
	 * Leaves every field at its Java default: null references, 0 and false.
	 */
	public WizardState() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		ParcelUtils.writeEnum(parcel, this.hostType);
		ParcelUtils.writeEnum(parcel, this.connectionType);
		// Boolean widths differ: localFlag and skipVerify are written as bytes, secure and
		// useSsl as ints. The reader must match each width.
		parcel.writeByte((byte) (this.localFlag ? 1 : 0));
		parcel.writeString(this.hostName);
		parcel.writeInt(this.tcpPort);
		parcel.writeByte((byte) (this.skipVerify ? 1 : 0));
		parcel.writeInt(this.secure ? 1 : 0);
		parcel.writeInt(this.useSsl ? 1 : 0);
		parcel.writeString(this.keystoreLocation);
		ParcelUtils.writeEnum(parcel, this.target);
		// Only typeOrdinal, requestCode and transferState of pairSession are written, so nothing
		// else of it travels in the parcel.
		final ConnectionsState pairSession = this.pairSession;
		parcel.writeInt(pairSession.typeOrdinal);
		parcel.writeInt(pairSession.requestCode);
		ParcelUtils.writeEnum(parcel, pairSession.transferState);
		parcel.writeString(this.errorMessage);

		parcel.writeString(this.pairCode);
	}
}
