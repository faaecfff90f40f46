/*
 * Holds one lc_2 list of items that starts as md_2.M, and answers j with the one-based code
 * switch. Its nd_2 answer pairs one empty entry with ScanResult.class. Ordinal 0 always returns 1;
 * ordinal 1 and codes past 5 return null.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.md_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class ListMessage extends ec_2 implements dd_2 {
  private static final ListMessage DEFAULT_INSTANCE;
  /**
   * Each instance starts with a reference to the shared md_2.M value.
   */
  private lc_2 items = md_2.M;

  static {
    ListMessage listMessage = new ListMessage();
    DEFAULT_INSTANCE = listMessage;
    ec_2.e(ListMessage.class, listMessage);
  }

  @Override
  public final Object j(int i, ec_2 message) {
    // Only the ordinal 2 branch passes this array on.
    Object[] objArr = {"", ScanResult.class};
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal != 2) {
        if (ordinal != 3) {
          if (ordinal != 4) {
            // Returns the static default instance, not a copy.
            return ordinal != 5 ? null : DEFAULT_INSTANCE;
          }
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        return new ListMessage();
      }
      return new nd_2(DEFAULT_INSTANCE, "", objArr);
    }
    return (byte) 1;
  }

}
