/*
 * Bundles a VkpStatus, an l9_2 parcel, a b8_2 parcel and a fromColdCall flag into a value object
 * whose equality, hash and string form use all four fields. ofStatus builds the empty result for a
 * given status.
 */
package vkp;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.b8_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.l9_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.v7_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.x7_2;

/** Container for a block of text and the location of its text elements. */
public final class VkpResults {

  public final VkpStatus status;

  public final l9_2 textParcel;

  public final b8_2 lineBoxParcels;
  public final boolean fromColdCall;

  public VkpResults(VkpStatus status, l9_2 textParcel, b8_2 lineBoxParcels, boolean fromColdCall) {
    this.status = status;
    this.textParcel = textParcel;
    // Only lineBoxParcels is checked for null here; status and textParcel must also be non-null,
    // because equals, hashCode and toString call methods on them.
    if (lineBoxParcels == null) throw new NullPointerException("Null lineBoxParcels");
    this.lineBoxParcels = lineBoxParcels;
    this.fromColdCall = fromColdCall;
  }

  public static VkpResults ofStatus(VkpStatus status) {
    v7_2 bounds = x7_2.H;
    b8_2 lines = b8_2.Q;
    // The empty text is built around the same b8_2.Q instance that becomes lineBoxParcels, and
    // fromColdCall is false.
    l9_2 text = new l9_2("", lines);
    return new VkpResults(status, text, lines, false);
  }

  @Override
  public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof VkpResults) {
                VkpResults other = (VkpResults) o;
                return this.status.equals(other.status) && this.textParcel.equals(other.textParcel) && this.lineBoxParcels.equals(other.lineBoxParcels) && this.fromColdCall == other.fromColdCall;
            }
            return false;

  }

  @Override
  public final int hashCode() {
            // Each field's hash is folded in with XOR and a multiply by 1000003; the boolean adds
            // 1231 for true and 1237 for false, the values Boolean.hashCode uses.
            return ((((((this.status.hashCode() ^ 1000003) * 1000003) ^ this.textParcel.hashCode()) * 1000003) ^ this.lineBoxParcels.hashCode()) * 1000003) ^ (this.fromColdCall ? 1231 : 1237);
  }

  @Override
  public final String toString() {
            String statusString = this.status.toString();
            String valueOf = this.textParcel.toString();
            String valueOf2 = this.lineBoxParcels.toString();
            // The capacity is only a size hint from the three field strings plus 96; the builder
            // grows if the text is longer.
            StringBuilder stringBuilder = new StringBuilder(((((statusString.length() + 96) + valueOf.length()) + valueOf2.length())));
            stringBuilder.append("VkpResults{status=");
            stringBuilder.append(statusString);
            stringBuilder.append(", textParcel=");
            stringBuilder.append(valueOf);
            stringBuilder.append(", lineBoxParcels=");
            stringBuilder.append(valueOf2);
            stringBuilder.append(", fromColdCall=");
            stringBuilder.append(this.fromColdCall);
            stringBuilder.append("}");
            return stringBuilder.toString();
  }
}
