/*
 * Holds one shared EncoderConfig instance and, when the class initializes, registers four ProtoTag
 * pairs against ProtoAnnotation through StringUtils; configure has no path that returns normally.
 */
package app.scan.datawedge;

import encoding2.EncoderConfig;
import encoding2.ValueEncoder;
import util.StringUtils;

public final class FourLevelRegistrarC implements EncoderConfig {
  /**
   * Built before the static block below, as static initializers run in text order.
   */
  public static final FourLevelRegistrarC INSTANCE = new FourLevelRegistrarC();

  static {
    // Tags 1 to 4, all with DEFAULT visibility, are registered once per class load.
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(1, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(2, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(3, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(4, ProtoVisibility.DEFAULT)));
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
