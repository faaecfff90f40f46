/*
 * Pairs an integer exception type with a q7_2 remote exception as a value object that is compared,
 * hashed and printed by both fields.
 */
package vkp;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.q7_2;

/** Container for an exception which has been encountered. */
public final class VkpStatus {

  /** Type code of the encountered exception. */
  public final int exceptionType;

  /** Remote exception details of this status. */
  public final q7_2 remoteException;

  public VkpStatus(int exceptionType, q7_2 remoteException) {
    this.exceptionType = exceptionType;
    this.remoteException = remoteException;
  }

  @Override
  public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof VkpStatus) {
                VkpStatus other = (VkpStatus) o;
                // remoteException must be non-null here and in hashCode and toString, since each
                // of them calls a method on it.
                return this.exceptionType == other.exceptionType && this.remoteException.equals(other.remoteException);
            }
            return false;
  }

  @Override
  public final int hashCode() {
            // The type is mixed as (type ^ 1000003) * 1000003 in int arithmetic, which may wrap,
            // and then XORed with the exception's hash.
            return (1000003 * (this.exceptionType ^ 1000003)) ^ this.remoteException.hashCode();
  }

  @Override
  public final String toString() {
            String valueOf = this.remoteException.toString();
            // The capacity of 59 plus the exception text is a size hint only.
            StringBuilder stringBuilder = new StringBuilder(valueOf.length() + 59);
            stringBuilder.append("VkpStatus{exceptionType=");
            stringBuilder.append(this.exceptionType);
            stringBuilder.append(", remoteException=");
            stringBuilder.append(valueOf);
            stringBuilder.append("}");
            return stringBuilder.toString();
  }
}
