/*
 * Checks the ScanWrapperScanners registry that the Application sets up. It covers which scanner
 * each ScannerType maps to and that no NFC reader is offered without NFC hardware. It also checks
 * that a stop request still reaches a scanner that binds later, and a receiver registered after
 * another one is destroyed.
 */
package scanwrapper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.common.ActivityCallback;
import app.hardware.ScannerType;
import app.nfc.settings.NfcScannerPlugin;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;


/** The scanner registry that the application creates: which scanners it offers, and stop requests. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanWrapperScannersTest {


    @Test
    public void cameraScannersAreOfferedAndTheNfcReaderOnlyWithNfcHardware() {
        // Getting the Application makes sure it was created, which is what fills
        // ScanWrapperScanners.instance.
        RuntimeEnvironment.getApplication();
        ScanWrapperScanners registry = ScanWrapperScanners.instance;

        assertSame(registry.internalCameraScanner, registry.getScanner(ScannerType.INTERNAL));
        // The ML Kit scanner must be the very object registered in ActivityCallback's modules
        // under its own module name.
        assertSame(registry.getScanner(ScannerType.MLKIT_BARCODE_SCANNER),
                ActivityCallback.getInstance().modules.get(registry.getScanner(ScannerType.MLKIT_BARCODE_SCANNER).getModuleName()));
        assertTrue(registry.getScanner(ScannerType.NFC_READER) instanceof NfcScannerPlugin);

        // From here the system reports no NFC hardware, which only a newly built registry picks
        // up.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        ScanWrapperScanners withoutNfc = new ScanWrapperScanners(RuntimeEnvironment.getApplication());
        assertNull(withoutNfc.getScanner(ScannerType.NFC_READER));
        try {
            // Starting an absent scanner is expected to throw IllegalArgumentException, so
            // reaching the next line fails the test.
            withoutNfc.startScanner(ScannerType.NFC_READER, null, null);
            throw new AssertionError("started a scanner that is not there");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void stopBeforeTheScannerBindsIsKeptForIt() {
        RuntimeEnvironment.getApplication();
        ScanWrapperScanners registry = ScanWrapperScanners.instance;
        // No scanner has bound its listener yet.
        assertNull(registry.dispatcher.listener);

        // With no listener, the stop is kept as a flag for the scanner that binds later.
        registry.stop();

        assertTrue(registry.dispatcher.stopRequested);
    }

    @Test
    public void stopReachesTheNewScannerWhenThePreviousOneIsDestroyedAfterIt() {
        RuntimeEnvironment.getApplication();
        ScanWrapperScanners registry = ScanWrapperScanners.instance;
        ActivityController<FragmentActivity> previous = Robolectric.buildActivity(FragmentActivity.class).setup();
        StopScanTransmitter.Receiver.register(previous.get(), () -> { });
        final boolean[] stopped = new boolean[1];
        StopScanTransmitter.Receiver.register(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                () -> stopped[0] = true);
        previous.get().finish();
        // The first receiver is finished and destroyed after the second registered; the stop must
        // still reach the second.
        previous.pause().stop().destroy();

        registry.stop();

        assertTrue(stopped[0]);
    }
}
