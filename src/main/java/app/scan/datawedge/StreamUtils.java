package app.scan.datawedge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/** Utilities for dealing with input and output streams. */
public abstract class StreamUtils {

  /** Copies an input stream to an output stream. */
  public static void copyStream(InputStream in, OutputStream out, boolean closeInput)
      throws IOException {
    // When requested, close the input stream even if an exception is thrown.
    try {
      Objects.requireNonNull(in);
      Objects.requireNonNull(out);
      // Copies in chunks of up to 4096 bytes, writing only the bytes actually read.
      byte[] buffer = new byte[4096];
      int read;
      // The loop stops only at end of stream (-1).
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } finally {
      // The output stream is never closed or flushed here; the caller keeps ownership of it.
      if (closeInput) {
        in.close();
      }
    }
  }
}
