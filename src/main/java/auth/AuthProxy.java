package auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Client side of a remote authentication service: calls go to the remote binder in parcels that
 * start with the service's interface token.
 */
public class AuthProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public AuthProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A parcel for one call, already holding the interface token. */
    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
}
