/*
 * Holds two e7_2 fields, an l1_2 output, i4_2 options and an int of flags, and answers j with the
 * one-based code switch. Ordinal 0 returns the memoizedIsInitialized flag. Ordinal 1 and codes
 * outside 0 to 5 store 1 or 0 in that flag, depending on whether message is non-null, and return
 * null.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.e7_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i4_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.l1_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class DbEvent extends ec_2 implements dd_2 {
  private static final DbEvent DEFAULT_INSTANCE;
  private l1_2 output;
  private e7_2 extra;
  private int flags;
  private i4_2 options;
  private e7_2 input;
  /**
   * Starts at 2, a value the writes in j never produce.
   */
  private byte memoizedIsInitialized = 2;

  static {
    DbEvent dbEvent = new DbEvent();
    DEFAULT_INSTANCE = dbEvent;
    ec_2.e(DbEvent.class, dbEvent);
  }

  @Override  
  public final Object j(int i, ec_2 message) {
    boolean z = true;
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal == 2) {
        // Five empty entries, one for each data field above; no class reference is added.
        return new nd_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
      } else if (ordinal == 3) {
        return new DbEvent();
      } else {
        if (ordinal == 4) {
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        if (ordinal != 5) {
          // For example, j(2, null) stores 0 and j(2, someMessage) stores 1; ordinal 0 then
          // returns that stored byte.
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
