/*
 * Keeps one shared EncoderConfig instance and registers two ProtoTag pairs through StringUtils
 * when the class initializes; configure has no path that returns normally.
 */
package app.scan.datawedge;

import encoding2.EncoderConfig;
import encoding2.ValueEncoder;
import util.StringUtils;

public final class TwoLevelRegistrarC implements EncoderConfig {
  public static final TwoLevelRegistrarC INSTANCE = new TwoLevelRegistrarC();

  static {
    // Tags 1 and 2 with DEFAULT visibility, registered once per class load, after INSTANCE is
    // built.
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(1, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(2, ProtoVisibility.DEFAULT)));
  }

  @Override
  public final void configure(Object value, Object encoderContext) {
    if (value == null) {
      ValueEncoder encoder = (ValueEncoder) encoderContext;
      throw null;
    }
    throw new ClassCastException();
  }
}
