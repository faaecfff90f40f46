// Stand-in for the licensing service interface of the Google Play store app (LVL's AIDL
// ILicensingService). Only the interface is here: no Play store runs on this machine, so the app's
// binding to the service fails and no licence is ever granted.
package com.android.vending.licensing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    /** Receives the service's signed answer. */
    interface ILicenseResultListener extends IInterface {
        void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;
    }

    final class Stub {
        private Stub() {
        }

        /** The service behind the binder, when the binder is one; the stand-in talks to no other. */
        public static ILicensingService asInterface(IBinder binder) {
            return binder instanceof ILicensingService ? (ILicensingService) binder : null;
        }
    }
}
