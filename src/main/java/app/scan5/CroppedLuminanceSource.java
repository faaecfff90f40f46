package app.scan5;

/**
 * Luminance source that exposes a cropped rectangle of a luminance byte array.
 */
public final class CroppedLuminanceSource extends com.fasterxml.jackson.core.j_2 {
	
	  public final byte[] data;
	  public final int sourceWidth;
	  public final int sourceHeight;
	  public final int left;
	  public final int top;

	  public CroppedLuminanceSource(byte[] data, int dataWidth, int dataHeight,
	                                int left, int top, int width, int height) {
	    super(width, height);

	    // The crop must fit in the data, e.g. left 10 plus width 100 needs dataWidth of at least
	    // 110.
	    if (left + width > dataWidth || top + height > dataHeight) {
	      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
	    }

	    this.data = data;
	    this.sourceWidth = dataWidth;
	    this.sourceHeight = dataHeight;
	    this.left = left;
	    this.top = top;
	  }

	  @Override
	  public byte[] b() {
	    // Output is row-major with width * height bytes.
	    int width = this.b;
	    int height = this.c;

	    // If the caller asks for the entire underlying image, save the copy and give them the
	    // original data.
	    if (width == sourceWidth && height == sourceHeight) {
	      return data;
	    }

	    int area = width * height;
	    byte[] matrix = new byte[area];
	    // Offset of the crop's top-left pixel: with sourceWidth 640, top 2 and left 5 it is 1285.
	    int inputOffset = top * sourceWidth + left;

	    // If the width matches the full width of the underlying data, perform a single copy.
	    if (width == sourceWidth) {
	      System.arraycopy(data, inputOffset, matrix, 0, area);
	      return matrix;
	    }

	    // Otherwise copy one cropped row at a time.
	    for (int y = 0; y < height; y++) {
	      int outputOffset = y * width;
	      System.arraycopy(data, inputOffset, matrix, outputOffset, width);
	      // Skip one full source row per cropped row, e.g. 640 bytes at sourceWidth 640.
	      inputOffset += sourceWidth;
	    }
	    return matrix;
	  }

	  @Override
	  public byte[] c(int y, byte[] row) {
	    // y counts rows inside the crop; row 0 is source row top.
	    if (y < 0 || y >= c) {
	      throw new IllegalArgumentException("Requested row is outside the image: " + y);
	    }
	    int width = this.b;
	    // The caller's buffer is reused if large enough, so the returned array may be longer than
	    // width.
	    if (row == null || row.length < width) {
	      row = new byte[width];
	    }
	    int offset = (y + top) * sourceWidth + left;
	    System.arraycopy(data, offset, row, 0, width);
	    return row;
	  }

}
