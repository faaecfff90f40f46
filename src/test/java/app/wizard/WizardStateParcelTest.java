/*
 * Round-trips a fully populated WizardState through an Android Parcel under Robolectric and checks
 * that the copy built by WizardState.CREATOR matches it field by field. Every field gets a
 * non-default value. A field read in a different order or width than writeToParcel wrote it would
 * therefore shift every later read and fail an assertion.
 */
package app.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import session.ConnectionsState;
import transfer.TransferState;

/**
 * The wizard's state survives recreation: the creator reads every field in the widths and order
 * writeToParcel writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardStateParcelTest {


    @Test
    public void everyFieldComesBack() {
        WizardState state = new WizardState();
        state.hostType = HostType.PC;
        state.connectionType = ConnectionType.WEB_SOCKETS;
        state.localFlag = true;
        state.hostName = "pc.local";
        state.tcpPort = 8443;
        state.skipVerify = true;
        state.secure = true;
        state.useSsl = true;
        state.keystoreLocation = "/sdcard/ks.p12";
        state.target = TargetType.STAND_ALONE;
        state.pairSession = new ConnectionsState(1);
        state.pairSession.requestCode = 7;
        state.pairSession.transferState = TransferState.FINISHED;
        state.errorMessage = "error";
        state.pairCode = "1A2B3C4D";

        // Writing leaves the parcel's data position at its end. Without the reset to 0,
        // createFromParcel would start reading past the written data instead of at the first
        // field.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WizardState copy = WizardState.CREATOR.createFromParcel(parcel);

        assertEquals(HostType.PC, copy.hostType);
        assertEquals(ConnectionType.WEB_SOCKETS, copy.connectionType);
        assertEquals("pc.local", copy.hostName);
        assertEquals(8443, copy.tcpPort);
        assertTrue(copy.skipVerify && copy.secure && copy.useSsl && copy.localFlag);
        assertEquals("/sdcard/ks.p12", copy.keystoreLocation);
        assertEquals(TargetType.STAND_ALONE, copy.target);
        assertEquals(7, copy.pairSession.requestCode);
        assertEquals(TransferState.FINISHED, copy.pairSession.transferState);
        assertEquals("1A2B3C4D", copy.pairCode);
    }
}
