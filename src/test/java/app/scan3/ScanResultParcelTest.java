/*
 * Round-trips ScanResult through writeParcelable and readParcelable. The first test checks that
 * type, consumed flag, image bytes, name, description and each result field come back unchanged.
 * The second shows that an empty charset is read back as ScanResultData.DEFAULT_CHARSET and that a
 * result built without an image has a null image after the trip.
 */
package app.scan3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A scan result survives the trip through a Parcel, as between the scanner screens and the scan screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScanResultParcelTest {


    /**
     * readParcelable needs a class loader that can find ScanResult. Rewinding to position 0 makes
     * it read what was just written.
     */
    private static ScanResult roundTrip(ScanResult result) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(result, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(ScanResult.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void keepsTypeDataImageAndConsumedFlag() {
        ScanImage image = new ScanImage();
        image.bytes = new byte[] {1, 2, 3};
        ScanResult result = new ScanResult(ScanResultType.BARCODE,
                new ScanData(new ScanResultData(ScanResultDataType.BARCODE_QR_CODE, "hello", "ISO-8859-1"), "name", "desc"),
                image);
        // Set after construction, so the check below proves the flag is written to the parcel and
        // not just a default.
        result.consumed = true;

        ScanResult copy = roundTrip(result);

        assertEquals(ScanResultType.BARCODE, copy.type);
        assertTrue(copy.consumed);
        assertArrayEquals(new byte[] {1, 2, 3}, copy.image.bytes);
        // The copy's data is an array, and the single ScanData given to the constructor is its
        // first element.
        ScanData data = copy.data[0];
        assertEquals("name", data.name);
        assertEquals("desc", data.description);
        assertEquals(ScanResultDataType.BARCODE_QR_CODE, data.results[0].type);
        assertEquals("hello", data.results[0].value);
        assertEquals("ISO-8859-1", data.results[0].charset);
    }

    @Test
    public void emptyCharsetArrivesAsUtf8AndMissingImageStaysNull() {
        ScanResult result = new ScanResult(ScanResultType.UNKNOWN,
                new ScanData(new ScanResultData(ScanResultDataType.TEXT, "x", "")));

        ScanResult copy = roundTrip(result);

        // An empty charset was written, and DEFAULT_CHARSET is what comes back.
        assertEquals(ScanResultData.DEFAULT_CHARSET, copy.data[0].results[0].charset);
        assertNull(copy.image);
    }
}
