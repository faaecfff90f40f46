package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads and writes whole text files in UTF-8. */
public abstract class FileUtils {

  public static String readFile(final File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Replaces the file's content with {@code text}; a null text leaves an empty file. */
  public static void writeText(final File file, final String text) throws IOException {
    Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
  }

  public static void writeFile(final File file, final String text) throws IOException {
    writeText(file, text);
  }

  public static void writeString(final File file, final String text) throws IOException {
    writeText(file, text);
  }

  /** Renames the file, replacing an existing target. */
  public static void rename(final String from, final String to) throws IOException {
    Files.move(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }
}
