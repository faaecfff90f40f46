package com.milerio.android.nfcscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import app.nfc.settings.NfcScannerPlugin;
import app.scan3.ScanResult;
import app.scan3.ScanResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The NFC reader screen reads a tag that the system hands it; Accept returns it as a scan. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NFCReaderActivityTest {


    @Test
    public void acceptedNdefTagIsReturnedAsScanResult() throws Exception {
        Intent start = new NfcScannerPlugin().createIntent(RuntimeEnvironment.getApplication(), null);
        NFCReaderActivity activity = Robolectric.buildActivity(NFCReaderActivity.class, start).setup().get();
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[] {1, 2, 3, 4}, new int[] {6}, new Bundle[] {new Bundle()}, 0L);
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                        new NdefMessage(NdefRecord.createTextRecord("en", "hello"))});

        // no NFC service runs here: the tag intent goes to the reader as the foreground dispatch hands it on
        activity.workerFragment.state.handleIntent(discovered);
        ShadowLooper.idleMainLooper();
        activity.acceptButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanResult result = shadowOf(activity).getResultIntent().getParcelableExtra("SCAN_RESULT");
        assertEquals(ScanResultType.NFC, result.type);
        assertEquals("01020304", result.data[0].results[0].value);
        assertEquals("hello", result.data[0].results[1].value);
    }
}
