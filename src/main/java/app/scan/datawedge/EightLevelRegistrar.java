/*
 * Holds one shared EncoderConfig instance and, when the class initializes, registers eight
 * ProtoTag pairs against ProtoAnnotation through StringUtils; configure has no path that returns
 * normally.
 */
package app.scan.datawedge;

import encoding2.EncoderConfig;
import encoding2.ValueEncoder;
import util.StringUtils;

public final class EightLevelRegistrar implements EncoderConfig {
  /**
   * Static initializers run in text order, so this instance is built before the registrations in
   * the static block below run.
   */
  public static final EightLevelRegistrar INSTANCE = new EightLevelRegistrar();

  static {
    // Tags 1 through 8, each with DEFAULT visibility, are paired with ProtoAnnotation.class and
    // handed to StringUtils.register, once per class load.
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(1, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(2, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(3, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(4, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(5, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(6, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(7, ProtoVisibility.DEFAULT)));
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(8, ProtoVisibility.DEFAULT)));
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
