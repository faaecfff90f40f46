/*
 * Builds a MultiPurposeHolder from one segment of a barcode scan result and checks what it keeps:
 * the result and data types, the text, the data item, its hex bytes and a short description. A
 * segment is chosen by index; a null result, a segment without data or an index past the end
 * yields null. A segment with several items becomes one newline-joined text of type UNKNOWN.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.scan3.ScanData;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MultiPurposeHolderTest {

  /**
   * Wraps the segments in a ScanResult of type BARCODE, the only type these tests use.
   */
  private static ScanResult result(ScanData... segments) {
    ScanResult result = new ScanResult();
    result.type = ScanResultType.BARCODE;
    result.data = segments;
    return result;
  }

  @Test
  public void scanResultSegmentIsDescribedAndEncoded() throws Exception {
    ScanResultData first = new ScanResultData(ScanResultDataType.BARCODE_AZTEC, "skip");
    ScanResultData second = new ScanResultData(ScanResultDataType.BARCODE_CODE_128, "AB\u00ff", "ISO-8859-1");
    // Index 1 picks the second segment, so the Aztec item in the first is never read.
    MultiPurposeHolder holder = MultiPurposeHolder.fromScanResult(result(new ScanData(first), new ScanData(second)), 1);

    assertEquals(7, holder.kind);
    assertEquals(ScanResultType.BARCODE, holder.first);
    assertEquals(ScanResultDataType.BARCODE_CODE_128, holder.second);
    assertEquals("AB\u00ff", holder.third);
    assertSame(second, holder.fourth);
    // Hex follows the item's charset: in ISO-8859-1, A, B and ÿ are the bytes 41, 42 and FF.
    assertEquals("4142FF", holder.encodeHexString());

    Context context = RuntimeEnvironment.getApplication();
    String description = holder.describeScanData(context);
    // The description is the data type's label followed by the character count, 3 here.
    assertEquals(ScanResultDataType.BARCODE_CODE_128.getLabel(context) + ", 3 characters", description);
  }

  @Test
  public void segmentsWithoutDataOrSeveralItemsAreHandled() {
    ScanData empty = new ScanData();
    ScanData several = new ScanData();
    several.results = new ScanResultData[] {
        new ScanResultData(ScanResultDataType.BARCODE_AZTEC, "a"),
        new ScanResultData(ScanResultDataType.BARCODE_CODE_128, "b")};
    ScanResult result = result(empty, several);

    assertNull(MultiPurposeHolder.fromScanResult(null, 0));
    // Index 0 is the segment without data and index 2 is past the two segments; both give null.
    assertNull(MultiPurposeHolder.fromScanResult(result, 0));
    assertNull(MultiPurposeHolder.fromScanResult(result, 2));
    MultiPurposeHolder holder = MultiPurposeHolder.fromScanResult(result, 1);
    assertEquals(ScanResultDataType.UNKNOWN, holder.second);
    // The two items are joined in order with a newline.
    assertEquals("a\nb", holder.third);
  }

  @Test
  public void encodeHexStringOfMissingValueIsEmptyAndDefaultCharsetIsUtf8() throws Exception {
    MultiPurposeHolder none = new MultiPurposeHolder(ScanResultType.BARCODE, ScanResultDataType.UNKNOWN, "", null, 7);
    // Without a data item the hex string is empty.
    assertEquals("", none.encodeHexString());
    MultiPurposeHolder utf8 = new MultiPurposeHolder(ScanResultType.BARCODE, ScanResultDataType.UNKNOWN, "\u00ff",
        new ScanResultData(ScanResultDataType.UNKNOWN, "\u00ff"), 7);
    // An item with no charset is encoded as UTF-8, where ÿ takes the two bytes C3 BF instead of
    // the single FF of ISO-8859-1.
    assertEquals("C3BF", utf8.encodeHexString());
  }
}
