/*
 * Tests that ParcelableData survives a Parcel round trip. A short value travels inline with no
 * temp file, and null stays null. A large value goes through a temp file whose path the original
 * and the copy share.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ParcelableDataTest {

  /**
   * Writes the object, rewinds to position 0 so the creator reads from the start, and recycles the
   * parcel in finally even if reading throws.
   */
  private static ParcelableData roundTrip(final ParcelableData data) {
    final Parcel parcel = Parcel.obtain();
    try {
      data.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      return ParcelableData.CREATOR.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }

  @Test
  public void smallValueTravelsInTheParcel() {
    final ParcelableData copy = roundTrip(new ParcelableData("barcode 123"));
    assertEquals("barcode 123", copy.value);
    assertNull(copy.tempFile);
    assertNull(roundTrip(new ParcelableData(null)).value);
  }

  @Test
  public void largeValueTravelsThroughATempFile() {
    // 70000 characters is large enough that the value goes through the temp file rather than
    // inline, as the tempFile checks below show.
    final char[] chars = new char[70000];
    Arrays.fill(chars, 'x');
    final String big = new String(chars);
    final ParcelableData original = new ParcelableData(big);
    final ParcelableData copy = roundTrip(original);
    // The original's temp file must still exist after the copy has been read from it.
    assertTrue(original.tempFile.exists());
    assertEquals(original.tempFile.getAbsolutePath(), copy.tempFile.getAbsolutePath());
    assertEquals(big, copy.value);
  }
}
