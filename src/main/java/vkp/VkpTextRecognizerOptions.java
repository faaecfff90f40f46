/*
 * Holds three recognizer settings as strings and gives them value semantics: two options are equal
 * when all three match, and the hash and string form are built from the same three fields.
 */
package vkp;

import android.device.PathUtils;

public final class VkpTextRecognizerOptions {
  public final String configLabel;
  public final String modelDir;
  public final String languageHint;

  public VkpTextRecognizerOptions(String configLabel, String modelDir, String languageHint) {
    this.configLabel = configLabel;
    this.modelDir = modelDir;
    this.languageHint = languageHint;
  }

  @Override
  public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof VkpTextRecognizerOptions) {
                VkpTextRecognizerOptions other = (VkpTextRecognizerOptions) o;
                // All three fields must be non-null, since equals and hashCode call methods on
                // each of them.
                return this.configLabel.equals(other.configLabel) && this.modelDir.equals(other.modelDir) && this.languageHint.equals(other.languageHint);
            }
            return false;
  }

  @Override
  public final int hashCode() {
                      // XORs each string's hash in turn and multiplies by 1000003 between fields,
                      // the same fold the other value types use.
                      return (((((this.configLabel.hashCode() ^ 1000003) * 1000003) ^ this.modelDir.hashCode()) * 1000003) ^ this.languageHint.hashCode());
  }

  @Override
  public final String toString() {
            String str = this.configLabel;
            String str2 = this.modelDir;
            String str3 = this.languageHint;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("VkpTextRecognizerOptions{configLabel=");
            stringBuilder.append(str);
            stringBuilder.append(", modelDir=");
            stringBuilder.append(str2);
            stringBuilder.append(", languageHint=");
            // The builder, the last value and the closing brace are handed to PathUtils.concat,
            // and its return value is the string produced.
            return PathUtils.concat(stringBuilder, str3, "}");
  }
}
