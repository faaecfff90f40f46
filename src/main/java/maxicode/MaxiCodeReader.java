/*
 * Decodes a MaxiCode symbol from a binary bitmap. It bounds the black pixels and samples a 30 by
 * 33 module grid. It then maps the grid cells through MaxiCodeParser.BIT_NUMBERS into 144 six-bit
 * codewords and passes codeword ranges to decoder.correctErrors. The text is built according to
 * the mode in codeword 0, and modes 2 and 3 also prepend a postcode, a country code and a service
 * code.
 */
package maxicode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EnumMap;

import app.common.MultiHandler;

import common.BitMatrix;

import decoder.MaxiCodeParser;

import zxing.BarcodeFormat;
import zxing.BinaryBitmap;
import zxing.ChecksumException;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;

public final class MaxiCodeReader implements Reader {

  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  public final MultiHandler decoder = new MultiHandler(23);

  @Override
  public void reset() {
    // do nothing
  }

  @Override
  public Result decode(BinaryBitmap image, EnumMap hints)
      throws ChecksumException, FormatException, NotFoundException {

    // 30 x 33 module grid, one int per row
    int[] bits;
    {
      BitMatrix matrix = image.getBlackMatrix();
      int[] enclosingRectangle = null;
            // left starts past the last column and right at -1, so a bitmap with no black pixel
            // leaves right < left and no rectangle is built.
            int left = matrix.width;
            int top;
            int matrixHeight = top = matrix.height;
            int right = -1;
            int bottom = -1;
            for (int y = 0; y < matrixHeight; y++) {
                // rowSize is the number of 32-bit words per row, so word x1 covers pixel columns
                // x1*32 to x1*32+31.
                for (int x1 = 0; x1 < matrix.rowSize; x1++) {
                    int theBits = matrix.bits[(matrix.rowSize * y) + x1];
                    if (theBits != 0) {
                        if (y < top) {
                            top = y;
                        }
                        if (y > bottom) {
                            bottom = y;
                        }
                        if (x1 * 32 < left) {
                            int bit = 0;
                            // Finds the lowest set bit: shifting left by 31-bit keeps only bits 0
                            // to bit. For theBits 0b1000 in word 2, bit ends at 3 and left becomes
                            // 67.
                            while ((theBits << (31 - bit)) == 0) {
                                bit++;
                            }
                            if ((x1 * 32) + bit < left) {
                                left = (x1 * 32) + bit;
                            }
                        }
                        if (x1 * 32 + 31 > right) {
                            int bit2 = 31;
                            // Finds the highest set bit from the top; the unsigned shift keeps the
                            // sign bit from spreading.
                            while ((theBits >>> bit2) == 0) {
                                bit2--;
                            }
                            if ((x1 * 32) + bit2 > right) {
                                right = (x1 * 32) + bit2;
                            }
                        }
                    }
                }
            }
            if (!(right < left || bottom < top)) {
                int width = right - left;
                int height = bottom - top;
                enclosingRectangle = new int[]{left, top, width + 1, height + 1};
            }

      if (enclosingRectangle == null) {
        throw NotFoundException.INSTANCE;
      }

      int left1 = enclosingRectangle[0];
      int top1 = enclosingRectangle[1];
      int width1 = enclosingRectangle[2];
      int height1 = enclosingRectangle[3];

      // Sample the symbol; odd rows are shifted by half a module
      bits = new int[33];
      for (int y = 0; y < 33; y++) {
        // Samples the centre of each module row: with height 330, row 0 reads top + 5 and row 1
        // reads top + 15.
        int yOffset = top1 + (y * height1 + (height1 / 2)) / 33;
        for (int x = 0; x < 30; x++) {
          // Odd rows are shifted by half a module: with width 300, column 0 reads left + 5 on even
          // rows and left + 10 on odd rows.
          int xOffset = left1 + (x * width1 + (width1 / 2) + (y & 0x01) * (width1 / 2)) / 30;
          if (matrix.get(xOffset, yOffset)) {
            // x is below 32, so x / 32 is always 0 and each row packs its 30 samples into bits[y],
            // with column x at bit x.
            bits[x / 32 + y] |= 1 << (x & 0x1f);
          }
        }
      }
    }

    byte[] codewords = new byte[144];
    for (int y = 0; y < 33; y++) {
      int[] bitNumberRow = MaxiCodeParser.BIT_NUMBERS[y];
      for (int x = 0; x < 30; x++) {
        // A negative bit number marks a cell with no codeword bit. Bits are packed six per
        // codeword, high bit first, so bit 7 sets 1 << 4 in codeword 1.
        int bit = bitNumberRow[x];
        if (bit >= 0 && (bits[x / 32 + y] >>> (x & 0x1f) & 1) != 0) {
          codewords[bit / 6] |= (byte) (1 << (5 - bit % 6));
        }
      }
    }

    // This call runs before the mode is read from codeword 0, because the mode chooses the
    // arguments of the later calls.
    decoder.correctErrors(codewords, 0, 10, 10, 0);
    int mode = codewords[0] & 0xf;
    byte[] data;
    // Both branches pass counts summing to 124, the codewords from index 20 to 143: 84 and 40 for
    // modes 2 to 4, 68 and 56 for mode 5. Any other mode throws FormatException.
    if (mode != 2 && mode != 3 && mode != 4) {
      if (mode != 5) {
        throw FormatException.getFormatInstance();
      }
      decoder.correctErrors(codewords, 20, 68, 56, 1);
      decoder.correctErrors(codewords, 20, 68, 56, 2);
      data = new byte[78];
    } else {
      decoder.correctErrors(codewords, 20, 84, 40, 1);
      decoder.correctErrors(codewords, 20, 84, 40, 2);
      data = new byte[94];
    }
    // data is codewords 0 to 9 followed by codewords from index 20, skipping 10 to 19: 10 + 84 =
    // 94 bytes, or 10 + 68 = 78 for mode 5.
    System.arraycopy(codewords, 0, data, 0, 10);
    System.arraycopy(codewords, 20, data, 10, data.length - 10);

    StringBuilder message1 = new StringBuilder(144);
    if (mode != 2 && mode != 3) {
      if (mode == 4) {
        // The arguments 1 and 93 skip data[0] and cover the rest of the 94 bytes; mode 5 likewise
        // uses 77 of its 78.
        message1.append(MaxiCodeParser.getMessage(1, 93, data));
      } else if (mode == 5) {
        message1.append(MaxiCodeParser.getMessage(1, 77, data));
      }
    } else {
          String postcode;
          if (mode == 2) {
            int postcodeNumeric = MaxiCodeParser.getInt(data,
                new byte[] {33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23,
                            24, 13, 14, 15, 16, 17, 18, 7,  8,  9,  10, 11, 12, 1,  2});
            int postcodeLength = MaxiCodeParser.getInt(data, new byte[] {39, 40, 41, 42, 31, 32});
            // A count above 10 would overrun the ten-zero pattern; a count of 5 pads 123 to 00123.
            if (postcodeLength > 10) {
              throw FormatException.getFormatInstance();
            }
            DecimalFormat df = new DecimalFormat("0000000000".substring(0, postcodeLength));
            postcode = df.format(postcodeNumeric);
          } else {
            char[] postcodeAlphanumeric = new char[] {
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {39, 40, 41, 42, 31, 32})),
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {33, 34, 35, 36, 25, 26})),
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {27, 28, 29, 30, 19, 20})),
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {21, 22, 23, 24, 13, 14})),
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {15, 16, 17, 18, 7,  8})),
                MaxiCodeParser.SETS[0].charAt(MaxiCodeParser.getInt(data, new byte[] {9,  10, 11, 12, 1,  2}))
            };
            postcode = String.valueOf(postcodeAlphanumeric);
          }
          NumberFormat threeDigits = new DecimalFormat("000");
          String countryCode = threeDigits.format(MaxiCodeParser.getInt(data,
              new byte[] {53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
          String serviceCode = threeDigits.format(MaxiCodeParser.getInt(data,
              new byte[] {55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
          // 10 + 84 = 94, so this covers the data bytes that came from codeword 20 onward.
          message1.append(MaxiCodeParser.getMessage(10, 84, data));
          // The tested prefix is seven characters long, so inserting at 9 places the fields after
          // it and the two characters that follow; otherwise they go at the very start.
          if (message1.toString().startsWith("[)>\u001E01\u001D")) {
            message1.insert(9, postcode + '\u001D' + countryCode + '\u001D' +
                                serviceCode + '\u001D');
          } else {
            message1.insert(0, postcode + '\u001D' + countryCode + '\u001D' +
                                serviceCode + '\u001D');
          }
    }
    String message = message1.toString();
    String ecLevelString = String.valueOf(mode);

    // The result carries no corner points, and its raw bytes are data rather than all 144
    // codewords.
    Result result = new Result(message, data, EMPTY_POINTS, BarcodeFormat.MAXICODE);
    if (ecLevelString != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevelString);
    }
    return result;
  }
}
