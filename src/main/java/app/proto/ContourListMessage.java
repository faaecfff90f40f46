package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.md_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class ContourListMessage extends ec_2 implements dd_2 {
  private static final ContourListMessage DEFAULT_INSTANCE;
  private lc_2 contours = md_2.M;

  static {
    ContourListMessage contourListMessage = new ContourListMessage();
    DEFAULT_INSTANCE = contourListMessage;
    ec_2.e(ContourListMessage.class, contourListMessage);
  }

  @Override
  public final Object j(int i, ec_2 message) {
    Object[] objArr = {"", Contour.class};
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal != 2) {
        if (ordinal != 3) {
          if (ordinal != 4) {
            return ordinal != 5 ? null : DEFAULT_INSTANCE;
          }
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        return new ContourListMessage();
      }
      return new nd_2(DEFAULT_INSTANCE, "", objArr);
    }
    return (byte) 1;
  }

}
