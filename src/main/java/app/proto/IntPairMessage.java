/*
 * Holds a pair of ints and answers j with the one-based code switch. Ordinal 0 always returns 1
 * and ordinal 2 builds an nd_2 from two empty entries. Ordinals 3, 4 and 5 yield a new instance, a
 * MessageBuilder and the shared default instance; any other code returns null.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class IntPairMessage extends ec_2 implements dd_2 {
  private static final IntPairMessage DEFAULT_INSTANCE;
  private int first;
  private int second;

  static {
    IntPairMessage intPairMessage = new IntPairMessage();
    DEFAULT_INSTANCE = intPairMessage;
    ec_2.e(IntPairMessage.class, intPairMessage);
  }

  @Override
  public final Object j(int i, ec_2 message) {
    // Two entries, matching the two int fields.
    Object[] objArr = {"", ""};
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal != 2) {
        if (ordinal != 3) {
          if (ordinal != 4) {
            return ordinal != 5 ? null : DEFAULT_INSTANCE;
          }
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        return new IntPairMessage();
      }
      return new nd_2(DEFAULT_INSTANCE, "", objArr);
    }
    // No memoized flag is kept, so this answer never changes.
    return (byte) 1;
  }

}
