/*
 * Holds four data fields and answers the inherited j call by switching on i minus one. Depending
 * on the code it returns a flag, a new nd_2 built from the default instance, a fresh instance, a
 * new MessageBuilder or the default instance itself. The static block builds that default instance
 * once, when the class loads, and passes it to ec_2.e.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.j5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class ComponentMessage extends ec_2 implements dd_2 {
  /**
   * Created once by the static block; codes 4 and 5 of j both use this same object.
   */
  private static final ComponentMessage DEFAULT_INSTANCE;
  private j5_2 color;
  private i5_2 geometry;
  private int index;
  private k5_2 style;

  static {
    ComponentMessage componentMessage = new ComponentMessage();
    DEFAULT_INSTANCE = componentMessage;
    ec_2.e(ComponentMessage.class, componentMessage);
  }

  @Override
  public final Object j(int i, ec_2 message) {
    // Holds as many empty entries as the class has data fields; it is built on every call but only
    // the ordinal 2 branch passes it on.
    Object[] objArr = {"", "", "", ""};
    // Codes are one-based: i = 1 gives ordinal 0, and i = 6 gives 5. Ordinal 1, negative ordinals
    // and anything past 5 all end in null.
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal != 2) {
        if (ordinal != 3) {
          if (ordinal != 4) {
            return ordinal != 5 ? null : DEFAULT_INSTANCE;
          }
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        return new ComponentMessage();
      }
      return new nd_2(DEFAULT_INSTANCE, "", objArr);
    }
    // No memoized flag is kept, so ordinal 0 always answers 1.
    return (byte) 1;
  }

}
