/*
 * Tests CameraManager.buildLuminanceSource, which crops a preview frame to the framing rect. The
 * crop is fed synthetic 640-by-480 NV21 frames and decoded with ZXing's MultiFormatReader.
 * frameWithQrCode draws a QR code into a white frame, and decode sets previewSize by hand because
 * no camera is opened. The tests cover decoding in both orientations, the size of the crop, and a
 * code at the frame's corner being missed.
 */
package camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ZXing capture decodes the framing rect of camera frames (made here, as the camera is not
 * there), turned upright for a portrait screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** An NV21 frame, white, with the QR code drawn into its luminance plane at (left, top). */
    private static byte[] frameWithQrCode(String text, int left, int top) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        // NV21 is a full luminance plane of width times height bytes followed by chroma at half
        // that size, so 640*480*3/2 = 460800 bytes. Luma is filled white and chroma with the
        // neutral value 128.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 255);
        java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Row-major index into the luminance plane with no bounds check. left plus the
                    // code width must stay within 640, and top plus its height within 480.
                    frame[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static String decode(boolean landscape, byte[] frame) throws Exception {
        CameraManager manager = new CameraManager(RuntimeEnvironment.getApplication(), landscape);
        manager.previewSize = new Point(WIDTH, HEIGHT);
        PlanarYUVLuminanceSource source = manager.buildLuminanceSource(frame, WIDTH, HEIGHT);
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        return result.getText();
    }

    @Test
    public void codeInTheFramingRectIsDecodedInBothOrientations() throws Exception {
        // At (230, 150) the 180-pixel code spans x 230 to 410 and y 150 to 330. That lies inside a
        // centred 400-by-300 rect running from x 120 to 520 and y 90 to 390.
        byte[] frame = frameWithQrCode("BLUESCANNER-42", 230, 150);

        assertEquals("BLUESCANNER-42", decode(true, frame));
        assertEquals("BLUESCANNER-42", decode(false, frame));
    }

    @Test
    public void framingRectIsTheMiddleOfTheFrame() {
        CameraManager manager = new CameraManager(RuntimeEnvironment.getApplication(), false);
        manager.previewSize = new Point(WIDTH, HEIGHT);

        PlanarYUVLuminanceSource source = manager.buildLuminanceSource(new byte[WIDTH * HEIGHT * 3 / 2], WIDTH, HEIGHT);

        // 5/8 of each side; turned by 90 degrees for portrait
        assertEquals(300, source.getWidth());
        assertEquals(400, source.getHeight());
    }

    @Test(expected = com.google.zxing.NotFoundException.class)
    public void codeOutsideTheFramingRectIsNotRead() throws Exception {
        // A centred 5/8 rect starts at x 120, y 90, so a code drawn at (0, 0) is cut off and the
        // reader throws NotFoundException.
        decode(true, frameWithQrCode("EDGE", 0, 0));
    }
}
