/*
 * Gathers every NFC scanner option from the default shared preferences into one public-field
 * object that can be written to a Parcel. load reads each key with a resource default, turns
 * stored enum names into constants with a fallback, and builds the technology and NDEF record-type
 * sets. It also decodes escape sequences in the NDEF record separator. readTechnologies and
 * readTagIdOutputTechnologies share one pattern: parse a string set and drop unknown names.
 * writeToParcel flattens the fields in a fixed order that any reader has to follow.
 */
package app.nfc.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import app.nfc.tech.NdefRecordType;
import app.nfc.tech.TagTechnology;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import app.text.JsonEscapes;
import app.text.UnicodeEscapes;
import app.util.ParcelUtils;

/** A value object containing all NFC scanner settings. */
public final class NfcSettings implements Parcelable {

  /**
   * Parcels are read back by position, so whatever this creator reads must follow the exact field
   * order of writeToParcel.
   */
  public static final Parcelable.Creator<NfcSettings> CREATOR = new ParcelCreator(0);

  /** Technologies to handle. */
  public EnumSet technologies;

  /** Flag indicating whether to detect Tag IDs. */
  public boolean tagIdReadEnabled;
  /** Technologies whose Tag IDs are output in reverse byte order. */
  public EnumSet tagIdOutputTechnologies;
  /** Format of the Tag ID output. */
  public TagOutputFormat tagIdOutputFormat;
  /** String used to separate blocks of hex digits in Tag ID output. */
  public String tagIdHexSeparator;
  /** Flag indicating whether to output hex digits lowercase or not. */
  public boolean tagIdHexLowercase;

  /** Flag indicating whether to read NDEF data. */
  public boolean ndefReadEnabled;
  /** Flag indicating whether NDEF content should be given priority. */
  public boolean ndefReadPrioritized;
  /** List of record types to consider for NDEF data output. */
  public EnumSet ndefRecordTypes;
  /** String used to separate multiple records in data output. */
  public String ndefRecordSeparator;

  /** Flag indicating whether to read NFC-V block data. */
  public boolean nfcVReadEnabled;
  /** First block of data to read from NFC-V tags. */
  public int nfcVDataBlockStart;
  /** Data block length to read from NFC-V tags. */
  public int nfcVDataBlockLength;
  /** NFC-V address flag. */
  public boolean nfcVAddressFlag;
  /** Flag indicating whether to use multi-block reads. */
  public boolean nfcVMultiBlockRead;
  /** NFC-V option flag. */
  public boolean nfcVOptionFlag;
  /** Flag indicating whether to output NFC-V data in reverse byte order. */
  public boolean nfcVOutputReversed;
  /** Format of the NFC-V data output. */
  public TagOutputFormat nfcVOutputFormat;
  /** String used to separate blocks of hex digits in NFC-V data output. */
  public String nfcVHexSeparator;
  /** Flag indicating whether to output hex digits lowercase or not. */
  public boolean nfcVHexLowercase;

  /** Prefix to prepend to Tag output. */
  public String dataPrefix;
  /** Suffix to append to Tag output. */
  public String dataSuffix;

  /** Vibration mode. */
  public Status2 uiVibrate;
  /** Flag indicating whether a confirmation is needed. */
  public boolean uiConfirmNeeded;
  /** Flag indicating whether to show details. */
  public boolean uiShowDetails;

  /** Reads all preferences from the given context and creates resulting NFC settings. */
  public static NfcSettings load(final ContextWrapper context) {
    // Each value below falls back to its resource default only when the key is absent, so a stored
    // empty string wins. The NFC-V block numbers are the exception: an empty string there also
    // falls back.
    final NfcSettings settings = new NfcSettings();
    final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

    // With no stored set, every name in the technologies entry-values array is handled.
    settings.technologies = readTechnologies(context, p);

    settings.tagIdReadEnabled = p.getBoolean(NfcScannerPreferenceKeys.TAGID_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_tagid_read_enabled));
    // Read from the TAGID_OUTPUT_REVERSED key, with its own default array.
    settings.tagIdOutputTechnologies = readTagIdOutputTechnologies(context, p);
    final String tagIdOutputFormat = p.getString(NfcScannerPreferenceKeys.TAGID_OUTPUT_FORMAT, context.getResources().getString(R.string.nfcscanner_default_tagid_output_format));
    // valueOf needs the exact constant name, so "BASE64" yields BASE64. "base64", any unknown name
    // or a null string keeps HEX.
    TagOutputFormat tagIdFormat = TagOutputFormat.HEX;
    if (tagIdOutputFormat != null) {
      try {
        tagIdFormat = TagOutputFormat.valueOf(tagIdOutputFormat);
      } catch (IllegalArgumentException e) {
        // Keep the default format.
      }
    }
    settings.tagIdOutputFormat = tagIdFormat;

    settings.tagIdHexSeparator = p.getString(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_SEPARATOR, context.getResources().getString(R.string.nfcscanner_default_tagid_output_hexSeparator));
    settings.tagIdHexLowercase = p.getBoolean(NfcScannerPreferenceKeys.TAGID_OUTPUT_HEX_LOWERCASE, context.getResources().getBoolean(R.bool.nfcscanner_default_tagid_output_hexLowercase));

    settings.ndefReadEnabled = p.getBoolean(NfcScannerPreferenceKeys.NDEF_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_ndef_read_enabled));
    settings.ndefReadPrioritized = p.getBoolean(NfcScannerPreferenceKeys.NDEF_READ_PRIORITIZED, context.getResources().getBoolean(R.bool.nfcscanner_default_ndef_read_prioritized));

    // Starts empty so that only the types switched on below are in the set; with both flags off,
    // no record type is selected.
    final EnumSet<NdefRecordType> ndefRecordTypes = EnumSet.noneOf(NdefRecordType.class);

    final boolean recordTypeTextEnabled = p.getBoolean(NfcScannerPreferenceKeys.NDEF_RECORD_TYPE_TEXT_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_ndef_recordType_text_enabled));
    final boolean recordTypeUriEnabled = p.getBoolean(NfcScannerPreferenceKeys.NDEF_RECORD_TYPE_URI_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_ndef_recordType_uri_enabled));

    if (recordTypeTextEnabled) ndefRecordTypes.add(NdefRecordType.TEXT);
    if (recordTypeUriEnabled) ndefRecordTypes.add(NdefRecordType.URI);

    settings.ndefRecordTypes = ndefRecordTypes;

    String recordSeparator = p.getString(NfcScannerPreferenceKeys.NDEF_OUTPUT_RECORD_SEPARATOR, context.getResources().getString(R.string.nfcscanner_default_ndef_output_recordSeparator));
    // A null or empty separator skips both decoding passes and is stored as read.
    if (!TextUtils.isEmpty(recordSeparator)) {
      // Replace unicode escape sequences whose backslash is not itself escaped.
      final Matcher unicodeMatcher = UnicodeEscapes.PATTERN.matcher(recordSeparator);
      // copied marks how much of the original text has already moved into builder. builder stays
      // null until a match appears, so a separator without escapes keeps its original String.
      int copied = 0;
      StringBuilder builder = null;
      while (unicodeMatcher.find()) {
        if (builder == null) builder = new StringBuilder();
        int start;
        final int matchStart = start = unicodeMatcher.start();
        while (start >= 0 && recordSeparator.charAt(start) == '\\') start--;
        // The loop steps left over the run of backslashes that ends at the match start, so the
        // difference is the length of that run. Odd means the escape's own backslash is not itself
        // escaped. A single backslash gives 1 and is decoded. With two backslashes, a match
        // starting at the second one gives 2 and is left as literal text.
        if ((matchStart - start) % 2 != 0) {
          final int codePoint = Integer.parseInt(unicodeMatcher.group().substring(2), 16);
          // Copies the untouched text since the last decoded escape; matches skipped for an even
          // count stay inside this span unchanged.
          builder.append(recordSeparator, copied, unicodeMatcher.start());
          if (codePoint == '\\') {
            // Keep the backslash escaped for the next pass.
            builder.append("\\\\");
          } else {
            // Character.toChars gives a surrogate pair for code points above the Basic
            // Multilingual Plane and one char otherwise.
            builder.append(Character.toChars(codePoint));
          }
          copied = unicodeMatcher.end();
        }
      }
      if (builder != null) {
        // Appends the text after the last decoded escape; with no region set, regionEnd is the
        // separator length.
        if (copied < unicodeMatcher.regionEnd()) {
          builder.append(recordSeparator, copied, unicodeMatcher.regionEnd());
        }
        recordSeparator = builder.toString();
      }

      // Replace backslash escape sequences.
      final Matcher escapeMatcher = JsonEscapes.PATTERN.matcher(recordSeparator);
      // Stays null when nothing matches, leaving the string unchanged.
      StringBuffer buffer = null;
      while (escapeMatcher.find()) {
        if (buffer == null) buffer = new StringBuffer();
        // The second character of each match picks the replacement: for example, \n becomes a line
        // feed and \/ a slash.
        switch (escapeMatcher.group().charAt(1)) {
          case '"':
            escapeMatcher.appendReplacement(buffer, "\"");
            break;
          case '/':
            escapeMatcher.appendReplacement(buffer, "/");
            break;
          case '\\':
            escapeMatcher.appendReplacement(buffer, "\\\\");
            break;
          case 'b':
            escapeMatcher.appendReplacement(buffer, "\b");
            break;
          case 'f':
            escapeMatcher.appendReplacement(buffer, "\f");
            break;
          case 'n':
            escapeMatcher.appendReplacement(buffer, "\n");
            break;
          case 'r':
            escapeMatcher.appendReplacement(buffer, "\r");
            break;
          case 't':
            escapeMatcher.appendReplacement(buffer, "\t");
            break;
          default:
            // Any other escaped character makes load throw instead of passing it through.
            throw new IllegalStateException("Found an escaped character that should never be.");
        }
      }
      if (buffer != null) {
        escapeMatcher.appendTail(buffer);
        recordSeparator = buffer.toString();
      }
    }
    settings.ndefRecordSeparator = recordSeparator;

    settings.nfcVReadEnabled = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_READ_ENABLED, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_read_enabled));

    // The default string resource must parse as an int. A stored non-empty value that is not a
    // number makes Integer.parseInt throw NumberFormatException out of load.
    final int defaultDataBlockStart = Integer.parseInt(context.getString(R.string.nfcscanner_default_nfc_v_dataBlock_start));
    final String dataBlockStart = p.getString(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_START, String.valueOf(defaultDataBlockStart));
    settings.nfcVDataBlockStart = (!TextUtils.isEmpty(dataBlockStart) ? Integer.parseInt(dataBlockStart) : defaultDataBlockStart);
    // Same parsing rules as the start block.
    final int defaultDataBlockLength = Integer.parseInt(context.getString(R.string.nfcscanner_default_nfc_v_dataBlock_length));
    final String dataBlockLength = p.getString(NfcScannerPreferenceKeys.NFC_V_DATA_BLOCK_LENGTH, String.valueOf(defaultDataBlockLength));
    settings.nfcVDataBlockLength = (!TextUtils.isEmpty(dataBlockLength) ? Integer.parseInt(dataBlockLength) : defaultDataBlockLength);
    settings.nfcVAddressFlag = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_ADDRESS_FLAG, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_addressFlag));
    settings.nfcVMultiBlockRead = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_MULTI_BLOCK_READ, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_multiBlockRead));
    settings.nfcVOptionFlag = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_OPTION_FLAG, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_optionFlag));
    settings.nfcVOutputReversed = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_OUTPUT_REVERSED, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_output_reversed));
    final String nfcVOutputFormat = p.getString(NfcScannerPreferenceKeys.NFC_V_OUTPUT_FORMAT, context.getResources().getString(R.string.nfcscanner_default_nfc_v_output_format));
    // Same lookup as the tag ID format: the exact constant name, or HEX.
    TagOutputFormat nfcVFormat = TagOutputFormat.HEX;
    if (nfcVOutputFormat != null) {
      try {
        nfcVFormat = TagOutputFormat.valueOf(nfcVOutputFormat);
      } catch (IllegalArgumentException e) {
        // Keep the default format.
      }
    }
    settings.nfcVOutputFormat = nfcVFormat;
    settings.nfcVHexSeparator = p.getString(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_SEPARATOR, context.getResources().getString(R.string.nfcscanner_default_nfc_v_output_hexSeparator));
    settings.nfcVHexLowercase = p.getBoolean(NfcScannerPreferenceKeys.NFC_V_OUTPUT_HEX_LOWERCASE, context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_output_hexLowercase));

    // Unlike the record separator, prefix and suffix are stored without escape decoding.
    settings.dataPrefix = p.getString(NfcScannerPreferenceKeys.DATA_PREFIX, context.getResources().getString(R.string.nfcscanner_default_data_prefix));
    settings.dataSuffix = p.getString(NfcScannerPreferenceKeys.DATA_SUFFIX, context.getResources().getString(R.string.nfcscanner_default_data_suffix));

    final String vibrate = p.getString(NfcScannerPreferenceKeys.UI_VIBRATE, context.getResources().getString(R.string.nfcscanner_default_ui_vibrate));
    // Any name that is not an exact Status2 constant leaves OFF.
    Status2 vibrateMode = Status2.OFF;
    if (vibrate != null) {
      try {
        vibrateMode = Status2.valueOf(vibrate);
      } catch (IllegalArgumentException e) {
        // Keep the default mode.
      }
    }
    settings.uiVibrate = vibrateMode;

    settings.uiConfirmNeeded = p.getBoolean(NfcScannerPreferenceKeys.UI_CONFIRM_NEEDED, context.getResources().getBoolean(R.bool.nfcscanner_default_ui_confirmNeeded));
    settings.uiShowDetails = p.getBoolean(NfcScannerPreferenceKeys.UI_SHOW_DETAILS, context.getResources().getBoolean(R.bool.nfcscanner_default_ui_showDetails));

    return settings;
  }

  /**
   * Parses the TECHNOLOGIES string set; the default when the key is absent is every value in the
   * technologies entry-values array. Null or unknown names are skipped rather than failing,
   * repeated names collapse in the EnumSet, and an empty stored set yields an empty result.
   */
  public static EnumSet readTechnologies(final Context context, final SharedPreferences p) {
    final EnumSet<TagTechnology> technologies = EnumSet.noneOf(TagTechnology.class);
    final String[] technologiesValues = context.getResources().getStringArray(R.array.nfcscanner_preferences_technologies_entryValues);
    final Set<String> defaultTechnologies = new HashSet();
    Collections.addAll(defaultTechnologies, technologiesValues);

    for (final String value : p.getStringSet(NfcScannerPreferenceKeys.TECHNOLOGIES, defaultTechnologies)) {
      TagTechnology technology;
      if (value != null) {
        try {
          technology = TagTechnology.valueOf(value);
        } catch (IllegalArgumentException e) {
          technology = null;
        }
      } else {
        technology = null;
      }
      if (technology != null) technologies.add(technology);
    }
    return technologies;
  }

  /**
   * Same parsing as readTechnologies, but for the TAGID_OUTPUT_REVERSED key and its own default
   * array.
   */
  public static EnumSet readTagIdOutputTechnologies(final Context context, final SharedPreferences p) {
    final EnumSet<TagTechnology> technologies = EnumSet.noneOf(TagTechnology.class);
    final String[] technologiesValues = context.getResources().getStringArray(R.array.nfcscanner_default_tagid_output_reversed);
    final Set<String> defaultTechnologies = new HashSet();
    Collections.addAll(defaultTechnologies, technologiesValues);

    for (final String value : p.getStringSet(NfcScannerPreferenceKeys.TAGID_OUTPUT_REVERSED, defaultTechnologies)) {
      TagTechnology technology;
      if (value != null) {
        try {
          technology = TagTechnology.valueOf(value);
        } catch (IllegalArgumentException e) {
          technology = null;
        }
      } else {
        technology = null;
      }
      if (technology != null) technologies.add(technology);
    }
    return technologies;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // A reader must consume the fields in this same order and with the same helpers, or every
    // later value shifts.
    ParcelUtils.writeEnumSet(dest, this.technologies);

    // Booleans are written as the byte values 1 or 0.
    dest.writeByte((byte) (this.tagIdReadEnabled ? 1 : 0));
    ParcelUtils.writeEnumSet(dest, this.tagIdOutputTechnologies);
    ParcelUtils.writeEnum(dest, this.tagIdOutputFormat);
    // writeString accepts null, so a separator that loaded as null is written as null.
    dest.writeString(this.tagIdHexSeparator);
    dest.writeByte((byte) (this.tagIdHexLowercase ? 1 : 0));

    dest.writeByte((byte) (this.ndefReadEnabled ? 1 : 0));
    dest.writeByte((byte) (this.ndefReadPrioritized ? 1 : 0));
    ParcelUtils.writeEnumSet(dest, this.ndefRecordTypes);
    dest.writeString(this.ndefRecordSeparator);

    dest.writeByte((byte) (this.nfcVReadEnabled ? 1 : 0));
    // The parsed ints are written, not the preference strings.
    dest.writeInt(this.nfcVDataBlockStart);
    dest.writeInt(this.nfcVDataBlockLength);
    dest.writeByte((byte) (this.nfcVAddressFlag ? 1 : 0));
    dest.writeByte((byte) (this.nfcVMultiBlockRead ? 1 : 0));
    dest.writeByte((byte) (this.nfcVOptionFlag ? 1 : 0));
    dest.writeByte((byte) (this.nfcVOutputReversed ? 1 : 0));
    ParcelUtils.writeEnum(dest, this.nfcVOutputFormat);
    dest.writeString(this.nfcVHexSeparator);
    dest.writeByte((byte) (this.nfcVHexLowercase ? 1 : 0));

    dest.writeString(this.dataPrefix);
    dest.writeString(this.dataSuffix);

    ParcelUtils.writeEnum(dest, this.uiVibrate);
    dest.writeByte((byte) (this.uiConfirmNeeded ? 1 : 0));
    dest.writeByte((byte) (this.uiShowDetails ? 1 : 0));
  }
}
