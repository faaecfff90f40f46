/*
 * Holds everything read from one tag: its technologies, whether any of them is enabled in the
 * settings, the raw ID bytes, NDEF and NfcV data, a completion flag and the settings used. getText
 * formats the ID bytes according to the output settings. writeToParcel writes every field except
 * config in a fixed order.
 */
package nfc.reader;

import android.os.Parcel;
import android.os.Parcelable;

import app.nfc.settings.NfcSettings;
import app.nfc.settings.ParcelCreator;
import app.scan.datawedge.HexUtil;
import app.util.ParcelUtils;

import app.nfc.tech.NdefData;
import app.nfc.tech.NfcVData;
import app.nfc.tech.TagTechnology;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.Set;

public final class TagResult implements Parcelable
{
    public EnumSet<TagTechnology>   techs;
    public boolean                  techSupported;

    public byte[]                   payload;
    public NdefData                 ndefData;
    public NfcVData                 nfcVData;

    public boolean                  complete;

    public NfcSettings              config;


    public final String getText()
    {
        // (1) find out if a technology which has only UUID is active:
        final Set<TagTechnology> technologies = config.tagIdOutputTechnologies;
        // True when the tag has NfcA, NfcB, NfcF or NfcV and that same technology is listed in the
        // settings' ID-output set; NDEF and IsoDep are not considered. This flag selects reversed
        // byte order for both the number and the hex output.
        final boolean hasUUIDTech =
            (
                (
                    techs.contains( TagTechnology.NfcA ) &&
                    technologies.contains( TagTechnology.NfcA )
                )
                ||
                (
                    techs.contains( TagTechnology.NfcB ) &&
                    technologies.contains( TagTechnology.NfcB )
                )
                ||
                (
                    techs.contains( TagTechnology.NfcF ) &&
                    technologies.contains( TagTechnology.NfcF )
                )
                ||
                (
                    techs.contains( TagTechnology.NfcV ) &&
                    technologies.contains( TagTechnology.NfcV )
                )
            );
        // if there is not tag ID read, then return empty string..


        String sOut = "";
        final byte[] aID = payload;
        // Payload is null when tag-ID reading was not enabled, and the method then falls through
        // to the empty string.
        if (aID != null)
        {
            switch (config.tagIdOutputFormat)
            {
                case BASE64:
                    return null;


                // note: for the UID technologies the ID is output in reverse byte order:
                case NUMBER:
                {
                    if (hasUUIDTech)
                    {
                        // Keeps the last (at most 8) ID bytes in reverse order: ID 04 A1 B2 C3
                        // becomes C3 B2 A1 04, giving 3283263748. For a 10-byte ID the first two
                        // bytes are dropped.
                        final byte[]    dVal7   = new byte[(aID.length <= 8) ? aID.length : 8];
                        for (int n = 0; n < dVal7.length; ++n)
                        {
                            dVal7[n] = aID[aID.length - n - 1];
                        }

                        // Signum 1 reads the bytes as unsigned, so a high top bit never yields a
                        // negative number; 8 bytes give at most 20 digits.
                        sOut = new BigInteger(1, dVal7).toString();
                    }
                    else
                    {
                        final byte[] dVal7;

                        // if length of ID is larger than long, then cut off from right side:
                        if (aID.length <= 8)
                            dVal7 = aID;
                        else
                        {
                            // IDs longer than 8 bytes keep only their first 8 bytes, in order.
                            // Unreversed, the 4-byte example ID 04 A1 B2 C3 gives 77705923.
                            dVal7 = new byte[8];
                            for (int n = 0; n < dVal7.length; ++n)
                            {
                                dVal7[n] = aID[n];
                            }
                        }

                        sOut = new BigInteger(1, dVal7).toString();
                    }

                    return sOut;
                }

                case TEXT_ASCII:
                    return null;

                default:
                {
                    // Hex output covers every format not handled above. The separator and letter
                    // case come from the settings, and the reversed variant matches the reversed
                    // order used for NUMBER.
                    final String        separator   = config.tagIdHexSeparator;
                    final boolean		lowercase 	= config.tagIdHexLowercase;
                    if (hasUUIDTech)
                    {
                        return HexUtil.toHexStringReversed( separator, lowercase, payload );
                    }
                    return HexUtil.toHexString( separator, lowercase, payload );
                }
            }
        }


        // Reached only when payload is null.
        return "";
    }


/********************************************************************************************
 * Parcelable implementation
 ********************************************************************************************/


    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents()
    {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(final Parcel p_dest, final int p_flags)
    {
        // The write order is techs, techSupported, payload, ndefData, nfcVData, complete, and
        // reading must follow the same order. config is not part of the parcel.
        ParcelUtils.writeEnumSet( p_dest, techs );
        // Booleans are stored as a byte, 1 or 0.
        p_dest.writeByte( (byte)(techSupported ? 1 : 0) );
        ParcelUtils.writeByteArray( p_dest, payload );

        p_dest.writeParcelable( ndefData, p_flags );
        p_dest.writeParcelable( nfcVData, p_flags );

        p_dest.writeByte( (byte)(complete ? 1 : 0) );
    }


    /** Creator for <tt>Parcelable</tt> behavior. */
    public static final Creator<TagResult> CREATOR = new ParcelCreator( 16 );

}
