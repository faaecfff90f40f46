/*
 * Parcelable wrapper that writes a connection state's request code, type ordinal and transfer
 * state, then the enabled flag as 1 or 0, then the name.
 */
package com.milerio.android.bluescanner.office.connections;

import android.os.Parcel;
import android.os.Parcelable;

import app.nfc.settings.ParcelCreator;
import session.ConnectionsState;
import app.util.ParcelUtils;

public final class ConnectionParcel implements Parcelable {
    public ConnectionsState settings;
    public boolean enabled;
    public String name;

    public static final Parcelable.Creator<ConnectionParcel> CREATOR = new ParcelCreator(14);

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The write order here must match the order in which CREATOR reads the fields back;
        // settings must not be null, or the first read of it throws.
        ConnectionsState connState = this.settings;
        out.writeInt(connState.requestCode);
        out.writeInt(connState.typeOrdinal);
        ParcelUtils.writeTransferState(out, connState.transferState);
        out.writeInt(this.enabled ? 1 : 0);
        out.writeString(this.name);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
