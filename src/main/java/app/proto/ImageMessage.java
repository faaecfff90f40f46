/*
 * Holds an image's format, id, DbEvent region, rotated flag and i4_2 size. It answers j with the
 * one-based code switch, but ordinal 4 returns ExtensionMessageBuilder instead of MessageBuilder.
 * Like DbEvent it memoizes a byte: ordinal 0 reads it, while ordinal 1 and codes outside 0 to 5
 * set it from whether message is non-null and return null.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.g4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class ImageMessage extends ec_2 implements dd_2 {
  private static final ImageMessage DEFAULT_INSTANCE;
  private g4_2 format;
  private int id;
  /**
   * Starts at 2, so reading 2 through ordinal 0 shows the flag has not yet been written.
   */
  private byte memoizedIsInitialized = 2;
  private DbEvent region;
  private boolean rotated;
  private i4_2 size;

  static {
    ImageMessage imageMessage = new ImageMessage();
    DEFAULT_INSTANCE = imageMessage;
    ec_2.e(ImageMessage.class, imageMessage);
  }

  @Override 
  public final Object j(int i, ec_2 message) {
    boolean z = true;
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal == 2) {
        // Five empty entries, one for each data field apart from the flag.
        return new nd_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
      } else if (ordinal == 3) {
        return new ImageMessage();
      } else {
        if (ordinal == 4) {
          // This is the only message in this package whose ordinal 4 uses this builder type.
          return new ExtensionMessageBuilder(DEFAULT_INSTANCE);
        }
        if (ordinal != 5) {
          // For example, j(2, null) stores 0, while j(7, someMessage) stores 1.
          if (message == null) {
            z = false;
          }
          this.memoizedIsInitialized = Byte.valueOf((byte) (z ? 1 : 0));
          return null;
        }
        return DEFAULT_INSTANCE;
      }
    } else {
      return Byte.valueOf(this.memoizedIsInitialized);
    }
  }
}
