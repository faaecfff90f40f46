package app.util;

import android.os.Parcel;

import java.util.EnumSet;
import java.util.Set;

/**
 * Writes and reads enums, enum sets and byte arrays to and from a {@link Parcel}. An enum is
 * stored as its name (null for none); a set as its size (-1 for null) followed by the names.
 */
public abstract class ParcelUtils {

  public static void writeEnum(final Parcel dest, final Enum<?> value) {
    dest.writeString(value == null ? null : value.name());
  }

  public static void write(final Parcel dest, final Enum<?> value) {
    writeEnum(dest, value);
  }

  public static void writeValue(final Parcel dest, final Enum<?> value) {
    writeEnum(dest, value);
  }

  public static void writeTransferState(final Parcel dest, final Enum<?> value) {
    writeEnum(dest, value);
  }

  /** Reads an enum written by {@link #writeEnum}; an unknown name reads as null. */
  public static <T extends Enum<T>> T readEnum(final Parcel in, final Class<T> type) {
    final String name = in.readString();
    return name == null ? null : EnumResolver.parseEnum(type, name, null);
  }

  public static void writeEnumSet(final Parcel dest, final Set<? extends Enum<?>> values) {
    if (values == null) {
      dest.writeInt(-1);
      return;
    }
    dest.writeInt(values.size());
    for (Enum<?> value : values) {
      writeEnum(dest, value);
    }
  }

  public static <T extends Enum<T>> EnumSet<T> readEnumSet(final Parcel in, final Class<T> type) {
    final int size = in.readInt();
    if (size < 0) {
      return null;
    }
    final EnumSet<T> set = EnumSet.noneOf(type);
    for (int i = 0; i < size; i++) {
      final T value = readEnum(in, type);
      if (value != null) {
        set.add(value);
      }
    }
    return set;
  }

  public static <T extends Enum<T>> EnumSet<T> readEnums(final Parcel in, final Class<T> type) {
    return readEnumSet(in, type);
  }

  /** Writes the length (0 for null) and then the bytes, as the readers expect. */
  public static void writeByteArray(final Parcel dest, final byte[] bytes) {
    final byte[] data = bytes == null ? new byte[0] : bytes;
    dest.writeInt(data.length);
    dest.writeByteArray(data);
  }
}
