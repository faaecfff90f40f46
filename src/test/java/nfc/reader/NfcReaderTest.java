/*
 * Feeds NfcReader the intents the system delivers for a discovered tag, each carrying a mock Tag
 * built by reflection and, for NDEF discovery, the parsed messages as extras. read() attaches a
 * listener that stores the delivered TagResult and then drains the main looper, so the asserts see
 * both the reader's state and what it delivered. The settings loaded before each test are the
 * reader's only configuration. A test changes them before reading to select technologies, record
 * types or ID formatting. The last test checks that NfcSettings round-trips through a Parcel.
 */
package nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import app.nfc.settings.NfcSettings;
import app.nfc.settings.TagOutputFormat;
import app.nfc.tech.NdefRecordType;
import app.nfc.tech.TagTechnology;

import java.lang.reflect.Method;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The NFC reader on tag intents as the system hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NfcReaderTest {


    /**
     * Technology codes handed to createMockTag; the tests expect them to come out as NfcA, NfcV
     * and NDEF.
     */
    private static final int TECH_NFC_A = 1;
    private static final int TECH_NFC_V = 5;
    private static final int TECH_NDEF = 6;

    private NfcSettings settings;
    /**
     * Set by the listener in read(); stays null until a result is delivered.
     */
    private TagResult delivered;

    @Before
    public void setUp() {
        settings = NfcSettings.load(RuntimeEnvironment.getApplication());
    }

    /**
     * createMockTag is not public API, so it is reached by reflection; it takes one extras Bundle
     * per technology code, all empty here, and 0L as its last argument.
     */
    private static Tag mockTag(byte[] id, int... techs) throws Exception {
        Method create = Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class);
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < extras.length; i++) {
            extras[i] = new Bundle();
        }
        return (Tag) create.invoke(null, id, techs, extras, 0L);
    }

    private NfcReader read(Intent intent) {
        NfcReader reader = new NfcReader(settings);
        // The listener is attached before handleIntent so that no result is missed.
        reader.notifier.listener = (ResultListener) result -> delivered = result;
        reader.handleIntent(intent);
        // Runs whatever is queued on the main looper, so a result posted there has reached the
        // listener before read() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    @Test
    public void ndefTagFromIntentGivesIdAndTextWithoutTagIo() throws Exception {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, mockTag(new byte[] {1, 2, 3, (byte) 0xAB}, TECH_NFC_A, TECH_NDEF))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(
                        NdefRecord.createTextRecord("en", "hello"), NdefRecord.createUri("https://example.org/x"))});

        NfcReader reader = read(intent);

        assertSame(ReaderState.DONE, reader.state);
        assertNotNull(delivered);
        assertTrue(delivered.complete);
        assertEquals(EnumSet.of(TagTechnology.NfcA, TagTechnology.NDEF), delivered.techs);
        // NfcA is not among the technologies whose ID is reversed by default
        assertEquals("010203AB", delivered.getText());
        // Records are joined with a newline in message order; the text record gives its text
        // without the language code.
        assertEquals("hello\nhttps://example.org/x", delivered.ndefData.getText());
    }

    @Test
    public void disabledRecordTypeIsLeftOut() throws Exception {
        // Only text records are enabled, so the URI record is dropped even though it comes first,
        // and the text record alone remains.
        settings.ndefRecordTypes = EnumSet.of(NdefRecordType.TEXT);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, mockTag(new byte[] {1}, TECH_NDEF))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(
                        NdefRecord.createUri("https://example.org"), NdefRecord.createTextRecord("de", "Grüße"))});

        read(intent);

        assertEquals("Grüße", delivered.ndefData.getText());
    }

    @Test
    public void uidTechnologyIdIsReversedAndFormatted() throws Exception {
        settings.tagIdHexSeparator = ":";
        // A colon separator and lowercase hex change how the ID text is formatted.
        settings.tagIdHexLowercase = true;
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, mockTag(new byte[] {1, 2, 3, 4, 5, 6, 7, (byte) 0xE0}, TECH_NFC_V));

        read(intent);

        assertTrue(delivered.complete);
        assertEquals("e0:07:06:05:04:03:02:01", delivered.getText());
        // getText formats at call time, so changing the format after delivery changes what the
        // same result returns; traced, the reversed bytes read as 0xE007060504030201, which is
        // above the signed long range and, taken as unsigned, is the decimal asserted below.
        settings.tagIdOutputFormat = TagOutputFormat.NUMBER;
        // the last (up to) 8 bytes in reverse order as an unsigned number
        assertEquals("16142878007944741377", delivered.getText());
    }

    @Test
    public void tagOfUnselectedTechnologyIsWrongTechAndGivesNoAcceptableResult() throws Exception {
        // Only NDEF is selected, while the tag offers only NfcA.
        settings.technologies = EnumSet.of(TagTechnology.NDEF);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, mockTag(new byte[] {9}, TECH_NFC_A));

        NfcReader reader = read(intent);
        // the reader thread still reports what it found, so the screen can name the technology
        reader.thread.join(5000);
        // The first idle in read() may run before the reader thread has posted its result; joining
        // the thread and idling again brings in what it posted later.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(ReaderState.WRONG_TECH, reader.state);
        assertFalse(delivered.techSupported);
        assertFalse(com.milerio.android.nfcscanner.activity.NFCReaderActivity.isAcceptable(delivered));
    }

    @Test
    public void intentWithoutTagResetsTheReader() {
        // Without EXTRA_TAG the reader returns to INIT with no tag and no result.
        NfcReader reader = read(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));

        assertSame(ReaderState.INIT, reader.state);
        assertFalse(reader.tagPresent);
        assertNull(reader.result);
    }

    @Test
    public void settingsSurviveTheParcel() {
        settings.nfcVDataBlockStart = 3;
        settings.nfcVDataBlockLength = 12;
        settings.dataPrefix = "<";
        settings.uiConfirmNeeded = false;
        settings.uiShowDetails = true;
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Reading must start at position 0, where writeToParcel began.
        parcel.setDataPosition(0);
        NfcSettings copy = NfcSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(settings.technologies, copy.technologies);
        assertEquals(settings.tagIdOutputTechnologies, copy.tagIdOutputTechnologies);
        assertEquals(settings.ndefRecordTypes, copy.ndefRecordTypes);
        assertEquals(3, copy.nfcVDataBlockStart);
        assertEquals(12, copy.nfcVDataBlockLength);
        assertEquals("<", copy.dataPrefix);
        // The copy must hold the very same uiVibrate value, not just an equal one.
        assertSame(settings.uiVibrate, copy.uiVibrate);
        assertFalse(copy.uiConfirmNeeded);
        assertTrue(copy.uiShowDetails);
    }
}
