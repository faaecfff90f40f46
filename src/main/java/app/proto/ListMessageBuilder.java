/*
 * Takes a message and hands it unchanged to the ac_2 constructor, adding no state or behaviour of
 * its own.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ac_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;

public final class ListMessageBuilder extends ac_2 {
  public ListMessageBuilder(ec_2 message) {
    super(message);
  }

}
