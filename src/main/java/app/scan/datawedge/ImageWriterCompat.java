/*
 * Guards two ImageWriterHelper calls with an API-level check, so each method either delegates on
 * API 23 and above or throws a RuntimeException below it.
 */
package app.scan.datawedge;

import android.media.Image;
import android.media.ImageWriter;
import android.os.Build;
import android.view.Surface;

import imaging.ImageWriterHelper;
import util.StringUtils;

/**
 * Static helper methods for {@link ImageWriter}.
 */
public abstract class ImageWriterCompat {

  /**
   * Creates a new {@link ImageWriter}.
   *
   * <p>This is a wrapper around {@link ImageWriterHelper#newInstance} that provides SDK version
   * checking.
   */
  public static ImageWriter newImageWriter(int maxImages, Surface surface) {
    // Build.VERSION_CODES.M is 23, the level named in the message; the running SDK_INT is placed
    // between the two message parts.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      throw new RuntimeException(
          StringUtils.buildMessage("Unable to call newInstance(Surface, int) on API ", Build.VERSION.SDK_INT,
              ". Version 23 or higher required."));
    } else {
      return ImageWriterHelper.newInstance(maxImages, surface);
    }
  }

  /**
   * Same guard as newImageWriter; the writer and image are passed on unchanged to
   * ImageWriterHelper.queueInputImage.
   */
  public static void queueInputImage2(ImageWriter writer, Image image) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      throw new RuntimeException(
          StringUtils.buildMessage("Unable to call queueInputImage() on API ", Build.VERSION.SDK_INT,
              ". Version 23 or higher required."));
    } else {
      ImageWriterHelper.queueInputImage(writer, image);
    }
  }
}
