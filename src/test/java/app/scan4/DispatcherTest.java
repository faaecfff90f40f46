/*
 * Tests Dispatcher in three constructions, each built with an int and one of Properties, a
 * ScanListener or a Semaphore. Each test uses only the methods that go with its construction.
 * Typed settings values are encoded into Properties and read back with their types. Activity
 * results are turned into listener events. A one-permit semaphore is never raised to two by extra
 * releases.
 */
package app.scan4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.prefs.PrefType;
import app.scan3.ScanException;
import app.scan3.ScanListener;
import app.scan3.ScanResult;
import app.scan3.ScanResultType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app roles of the shared Dispatcher: settings values, scanner-screen results and the form page's lock. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DispatcherTest {


    @Test
    public void typedValuesSurviveExportAndImport() throws Exception {
        Properties exported = new Properties();
        // Quotes and backslashes in the value show that the encoding escapes them and reading
        // undoes it.
        exported.setProperty("s", Dispatcher.encodeTypedValue(PrefType.STRING, "a \"quoted\" \\ value"));
        exported.setProperty("set", Dispatcher.encodeTypedValue(PrefType.STRING_SET, new HashSet<>(Arrays.asList("x", "y"))));
        exported.setProperty("n", Dispatcher.encodeTypedValue(PrefType.INTEGER, 42));
        // The reader gets only the encoded Properties, so every value below is rebuilt from text.
        Dispatcher importer = new Dispatcher(17, exported);

        assertEquals("a \"quoted\" \\ value", importer.readTypedValue("s"));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), importer.readTypedValue("set"));
        // assertEquals with the int 42 boxes it, so this passes only if the value read back is an
        // Integer.
        assertEquals(42, importer.readTypedValue("n"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingValueIsRejected() throws Exception {
        // A key with no property throws IllegalArgumentException rather than returning null.
        new Dispatcher(17, new Properties()).readTypedValue("absent");
    }

    /**
     * Records each callback in arrival order: the ScanResult, the ScanException, or the string
     * "finished".
     */
    private static final class Recorder implements ScanListener {
        final List<Object> events = new ArrayList<>();
        public void onResult(ScanResult result) { events.add(result); }
        public void onError(ScanException e) { events.add(e); }
        public void onFinished() { events.add("finished"); }
    }

    @Test
    public void scannerScreenResultReachesTheListener() {
        Recorder listener = new Recorder();
        Dispatcher callback = new Dispatcher(0, listener);

        // Three results in order. RESULT_OK with a SCAN_RESULT extra gives a result,
        // RESULT_CANCELED gives onFinished, and RESULT_OK with no intent gives an error.
        callback.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931")));
        callback.onActivityResult(new ActivityResult(Activity.RESULT_CANCELED, new Intent()));
        callback.onActivityResult(new ActivityResult(Activity.RESULT_OK, null));

        assertEquals(ScanResultType.UNKNOWN, ((ScanResult) listener.events.get(0)).type);
        assertEquals("finished", listener.events.get(1));
        assertTrue(listener.events.get(2) instanceof ScanException);
    }

    @Test
    public void releaseNeverAddsASecondPermit() {
        Dispatcher lock = new Dispatcher(16, new Semaphore(1));
        // Releasing while the single permit is free must not add a second one. Of the two acquires
        // that follow, only the first succeeds.
        lock.releasePermit();
        assertTrue(lock.tryAcquirePermit(TimeUnit.MILLISECONDS));
        assertFalse(lock.tryAcquirePermit(TimeUnit.MILLISECONDS));
        // After the permit was taken, a release gives it back, so one acquire succeeds again.
        lock.releasePermit();
        assertTrue(lock.tryAcquirePermit(TimeUnit.MILLISECONDS));
    }
}
