/*
 * Holds one shared EncoderConfig instance and, when the class initializes, registers a single
 * ProtoTag numbered 1 with DEFAULT visibility against ProtoAnnotation; configure has no path that
 * returns normally.
 */
package app.scan.datawedge;

import encoding2.EncoderConfig;
import encoding2.ValueEncoder;
import util.StringUtils;

public final class OneLevelRegistrar implements EncoderConfig {
  public static final OneLevelRegistrar INSTANCE = new OneLevelRegistrar();

  static {
    StringUtils.register(StringUtils.pair(ProtoAnnotation.class, new ProtoTag(1, ProtoVisibility.DEFAULT)));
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
