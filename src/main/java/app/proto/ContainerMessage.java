/*
 * Holds a count, an lc_2 list that starts as md_2.M, and a payload object, and answers j through
 * the same one-based code switch as the other messages here. Unlike the plain messages it keeps
 * memoizedIsInitialized. Ordinal 0 reads that flag, while ordinal 1 and any code outside 0 to 5
 * overwrite it with 1 or 0, depending on whether message is null. Its nd_2 answer also carries
 * n0_2.class.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.md_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class ContainerMessage extends ec_2 implements dd_2 {
  private static final ContainerMessage DEFAULT_INSTANCE;
  private int count = 0;
  /**
   * Each new instance starts with a reference to the shared md_2.M value.
   */
  private lc_2 entries = md_2.M;
  /**
   * Starts at 2, which neither write in j can produce, so reading back 2 means no write has
   * happened yet on this instance.
   */
  private byte memoizedIsInitialized = 2;
  private Object payload;

  static {
    ContainerMessage containerMessage = new ContainerMessage();
    DEFAULT_INSTANCE = containerMessage;
    ec_2.e(ContainerMessage.class, containerMessage);
  }

  @Override  
  public final Object j(int i, ec_2 message) {
    boolean z = true;
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal == 2) {
        return new nd_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "",
            com.google.android.gms.internal.mlkit_vision_text_bundled_common.n0_2.class});
      } else if (ordinal == 3) {
        return new ContainerMessage();
      } else {
        if (ordinal == 4) {
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        if (ordinal != 5) {
          // For example, j(2, null) gives ordinal 1, lands here and stores 0, while j(2,
          // someMessage) stores 1; both calls return null.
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
