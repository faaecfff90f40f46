/*
 * Reads blocks from an ISO 15693 (NFC-V) tag and formats them as text. read builds a
 * read-multiple-blocks command, or one read-single-block command per block, from config, strips
 * each reply's flag and status bytes in split and keeps the result in an NfcVInfo; getText renders
 * those bytes in the configured format. config must be set before read, and before getText once
 * data exists.
 */
package app.nfc.tech;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import app.nfc.settings.NfcSettings;
import app.nfc.settings.ParcelCreator;
import app.scan.datawedge.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Data blocks of an NFC-V tag, read as the settings say (first block, block count, address and
 * option flags, multi-block read). config is not parcelled; the restoring side sets it again.
 */
public final class NfcVData implements Parcelable {

    public static final Creator<NfcVData> CREATOR = new ParcelCreator(23);

    private static final int FLAG_HIGH_DATA_RATE = 0x02;
    private static final int FLAG_ADDRESS = 0x20;
    private static final int FLAG_OPTION = 0x40;
    private static final int CMD_READ_SINGLE_BLOCK = 0x20;
    private static final int CMD_READ_MULTIPLE_BLOCKS = 0x23;

    public NfcSettings config;
    public NfcVInfo blockData;

    public NfcVData() {
    }

    /**
     * Only blockData travels in the parcel, so this must read exactly what writeToParcel writes.
     */
    public NfcVData(final Parcel in) {
        blockData = in.readParcelable(NfcVInfo.class.getClassLoader());
    }

    /** Reads the configured blocks; a tag error reply is an IOException. */
    public final void read(final Tag tag) throws IOException {
        final NfcV nfcV = NfcV.get(tag);
        if (nfcV == null) {
            throw new IOException("no NfcV tag");
        }
        final NfcSettings config = this.config;
        final int first = config.nfcVDataBlockStart;
        // At least one block is read even when the configured length is zero or negative.
        final int count = Math.max(1, config.nfcVDataBlockLength);
        final byte[] uid = tag.getId();
        // High data rate is always requested; the address flag adds the tag's UID to each command,
        // and the option flag makes split expect a status byte before each block.
        final int flags = FLAG_HIGH_DATA_RATE | (config.nfcVAddressFlag ? FLAG_ADDRESS : 0) | (config.nfcVOptionFlag ? FLAG_OPTION : 0);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final int[] status = new int[count];
        int blockSize = 0;
        try {
            nfcV.connect();
            if (config.nfcVMultiBlockRead) {
                final byte[] reply = nfcV.transceive(command(flags, CMD_READ_MULTIPLE_BLOCKS, uid, first, count));
                blockSize = split(reply, count, 0, config.nfcVOptionFlag, data, status);
            } else {
                for (int n = 0; n < count; n++) {
                    final byte[] reply = nfcV.transceive(command(flags, CMD_READ_SINGLE_BLOCK, uid, first + n, 0));
                    // Each single-block reply holds one block, recorded at slot n; blockSize ends
                    // as the size from the last reply.
                    blockSize = split(reply, 1, n, config.nfcVOptionFlag, data, status);
                }
            }
        } finally {
            nfcV.close();
        }
        final NfcVInfo info = new NfcVInfo();
        info.data = data.toByteArray();
        info.values = status;
        info.blockSize = blockSize;
        info.blockCount = count;
        blockData = info;
    }

    private static byte[] command(final int flags, final int cmd, final byte[] uid, final int block, final int count) {
        final boolean addressed = (flags & FLAG_ADDRESS) != 0;
        final boolean multi = cmd == CMD_READ_MULTIPLE_BLOCKS;
        // Frame layout: flags, command, the UID when addressed, the first block number, and for
        // multi-block reads the number of blocks minus one. For example, unaddressed, block 4 and
        // count 3 give four bytes {flags, 0x23, 4, 2}.
        final byte[] out = new byte[2 + (addressed ? uid.length : 0) + 1 + (multi ? 1 : 0)];
        int i = 0;
        out[i++] = (byte) flags;
        out[i++] = (byte) cmd;
        if (addressed) {
            System.arraycopy(uid, 0, out, i, uid.length);
            i += uid.length;
        }
        out[i++] = (byte) block;
        if (multi) {
            out[i] = (byte) (count - 1);
        }
        return out;
    }

    /** Copies the block bytes of a reply, dropping the status bytes; returns the block size. */
    private static int split(final byte[] reply, final int blocks, final int firstIndex, final boolean option,
                             final ByteArrayOutputStream data, final int[] status) throws IOException {
        // Bit 0 of the first reply byte set marks an error reply, as does an empty or null one.
        if (reply == null || reply.length < 1 || (reply[0] & 0x01) != 0) {
            throw new IOException("NfcV error reply");
        }
        // The reply after its flag byte is split evenly by block. For example, 13 bytes for 3
        // blocks with the option flag give per 4 and size 3: each block is one status byte
        // followed by three data bytes.
        final int per = (reply.length - 1) / blocks;
        final int size = option ? per - 1 : per;
        for (int b = 0; b < blocks; b++) {
            int at = 1 + b * per;
            if (option) {
                status[firstIndex + b] = reply[at++] & 0xFF;
            }
            data.write(reply, at, size);
        }
        return size;
    }

    /** The bytes read, or null before a read. */
    public final byte[] getBytes() {
        return (blockData != null) ? blockData.data : null;
    }

    /** The bytes read, in the output format of the settings. */
    public final String getText() {
        byte[] bytes = getBytes();
        if (bytes == null) {
            return "";
        }
        final NfcSettings config = this.config;
        if (config.nfcVOutputReversed) {
            final byte[] reversed = new byte[bytes.length];
            for (int n = 0; n < bytes.length; n++) {
                reversed[n] = bytes[bytes.length - n - 1];
            }
            bytes = reversed;
        }
        switch (config.nfcVOutputFormat) {
            case BASE64:
                return Base64.encodeToString(bytes, Base64.NO_WRAP);
            case NUMBER:
                // The bytes are read as an unsigned big-endian number, so a leading 0x80 byte
                // never gives a negative value.
                return new BigInteger(1, bytes).toString();
            case TEXT_ASCII:
                return new String(bytes, StandardCharsets.US_ASCII);
            case TEXT_ASCII_PRINTABLE: {
                final StringBuilder sb = new StringBuilder();
                for (final byte b : bytes) {
                    // Java bytes are signed, so bytes 0x80 and above are negative and dropped
                    // along with control characters.
                    if (b >= 0x20 && b < 0x7F) {
                        sb.append((char) b);
                    }
                }
                return sb.toString();
            }
            default:
                return HexUtil.toHexString(config.nfcVHexSeparator, config.nfcVHexLowercase, bytes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(blockData, flags);
    }
}
