/*
 * Reads the NDEF message of a tag and turns its text and URI records into NdefTextRecord items,
 * filtered by the record types enabled in the settings, with smart posters opened up recursively;
 * getText then joins the item texts. read fills messages, items and parsed, and the parcel
 * constructor and writeToParcel carry those same three fields in the same order.
 */
package app.nfc.tech;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.nfc.settings.NfcSettings;
import app.nfc.settings.ParcelCreator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NDEF messages of a tag and the text and URI records parsed from them. config is not parcelled;
 * the restoring side sets it again.
 */
public final class NdefData implements Parcelable {

    public static final Creator<NdefData> CREATOR = new ParcelCreator(22);

    public NfcSettings config;
    public NdefMessage[] messages;
    public final ArrayList<NdefTextRecord> items = new ArrayList<>();
    public boolean parsed;

    public NdefData(final NfcSettings config) {
        this.config = config;
    }

    /**
     * Reads in the order writeToParcel writes: messages, items, then parsed as one byte. Until
     * config is set again, parseRecord accepts both text and URI records and getText joins with no
     * separator.
     */
    public NdefData(final Parcel in) {
        messages = in.createTypedArray(NdefMessage.CREATOR);
        in.readTypedList(items, NdefTextRecord.CREATOR);
        parsed = in.readByte() != 0;
    }

    /** Reads the NDEF message from the tag and parses its records. */
    public final void read(final Tag tag) throws IOException {
        final Ndef ndef = Ndef.get(tag);
        // A tag without NDEF support gives an empty message array and leaves items and parsed
        // untouched.
        if (ndef == null) {
            messages = new NdefMessage[0];
            return;
        }
        NdefMessage message;
        try {
            ndef.connect();
            message = ndef.getNdefMessage();
        } catch (final FormatException e) {
            throw new IOException(e);
        } finally {
            ndef.close();
        }
        messages = (message != null) ? new NdefMessage[] { message } : new NdefMessage[0];
        if (message != null) {
            // Records go into a local list first, so a FormatException in any record adds none of
            // them to items and parsed stays false.
            final ArrayList<NdefTextRecord> list = new ArrayList<>();
            try {
                for (final NdefRecord record : message.getRecords()) {
                    list.addAll(parseRecord(record));
                }
                items.addAll(list);
                parsed = true;
            } catch (final FormatException e) {
                ReaderLogs.log.logThrowable("read() failed", e);
            }
        }
    }

    /**
     * The items of one record: a text record when text records are enabled, a URI record when URI
     * records are enabled, and the records inside a smart poster.
     */
    public final List<NdefTextRecord> parseRecord(final NdefRecord record) throws FormatException {
        final ArrayList<NdefTextRecord> list = new ArrayList<>();
        final short tnf = record.getTnf();
        final byte[] type = record.getType();
        final boolean wellKnown = tnf == NdefRecord.TNF_WELL_KNOWN;
        String text = null;
        if (wellKnown && Arrays.equals(type, NdefRecord.RTD_TEXT)) {
            if (config == null || config.ndefRecordTypes.contains(NdefRecordType.TEXT)) {
                text = decodeText(record.getPayload());
            }
        } else if ((wellKnown && Arrays.equals(type, NdefRecord.RTD_URI)) || tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            if (config == null || config.ndefRecordTypes.contains(NdefRecordType.URI)) {
                text = String.valueOf(record.toUri());
            }
        } else if (wellKnown && Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
            // A smart poster's payload is itself an NDEF message; its inner records pass through
            // this method again under the same type filters.
            for (final NdefRecord inner : new NdefMessage(record.getPayload()).getRecords()) {
                list.addAll(parseRecord(inner));
            }
        }
        if (text != null) {
            final NdefTextRecord item = new NdefTextRecord();
            item.text = text;
            list.add(item);
        }
        return list;
    }

    /** The item texts, joined by the record separator of the settings. */
    public final String getText() {
        final ArrayList<String> texts = new ArrayList<>();
        for (final NdefTextRecord item : items) {
            texts.add(item.text);
        }
        return TextUtils.join((config != null && config.ndefRecordSeparator != null) ? config.ndefRecordSeparator : "", texts);
    }

    private static String decodeText(final byte[] payload) throws FormatException {
        if (payload == null || payload.length == 0) {
            return "";
        }
        // Bit 7 of the status byte picks UTF-16 over UTF-8, and the low six bits give the length
        // of the language code that precedes the text. For example, payload {0x02, 'e', 'n', 'H',
        // 'i'} gives a length of 2 and the text "Hi" from offset 3.
        final int status = payload[0] & 0xFF;
        final int languageLength = status & 0x3F;
        if (1 + languageLength > payload.length) {
            throw new FormatException("bad text record");
        }
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                (status & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedArray(messages, flags);
        dest.writeTypedList(items);
        dest.writeByte((byte) (parsed ? 1 : 0));
    }
}
