/*
 * Groups nine fields, among them an IntPairMessage language and a ListMessage layout, together
 * with a boolean and an int. It answers j with the one-based code switch shared by the plain
 * messages here. Ordinal 0 always returns 1, and ordinal 2 builds an nd_2 from nine empty entries.
 * Ordinals 3, 4 and 5 give a new instance, a new MessageBuilder and the single default instance.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class DocumentMessage extends ec_2 implements dd_2 {
  private static final DocumentMessage DEFAULT_INSTANCE;
  private Block block;
  private boolean complete;
  private IntPairMessage language;
  private ListMessage layout;
  private ConnectionsActivityUi metadata;
  private Orientation orientation;
  private PageMessage page;
  private ScriptMessage script;
  private int text;

  static {
    DocumentMessage documentMessage = new DocumentMessage();
    DEFAULT_INSTANCE = documentMessage;
    ec_2.e(DocumentMessage.class, documentMessage);
  }

  @Override
  public final Object j(int i, ec_2 message) {
    // Nine entries, one for each data field; only the ordinal 2 branch uses them.
    Object[] objArr = {"", "", "", "", "", "", "", "", ""};
    int ordinal = i - 1;
    if (ordinal != 0) {
      if (ordinal != 2) {
        if (ordinal != 3) {
          if (ordinal != 4) {
            // Ordinal 1 and any code outside 0 to 5 return null.
            return ordinal != 5 ? null : DEFAULT_INSTANCE;
          }
          return new MessageBuilder(DEFAULT_INSTANCE);
        }
        return new DocumentMessage();
      }
      return new nd_2(DEFAULT_INSTANCE, "", objArr);
    }
    return (byte) 1;
  }

}
