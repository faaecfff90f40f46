/*
 * This is the builder that ImageMessage's j returns for ordinal 4. It passes the given message
 * straight to the zb constructor and adds nothing of its own.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zb;

public final class ExtensionMessageBuilder extends zb implements dd_2 {
  public ExtensionMessageBuilder(ec_2 message) {
    super(message);
  }

}
