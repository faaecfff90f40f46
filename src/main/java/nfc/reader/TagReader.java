package nfc.reader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.nfc.settings.NfcSettings;

import app.nfc.tech.NdefData;
import app.nfc.tech.NfcVData;
import app.nfc.tech.ReaderLogs;
import app.nfc.tech.TagTechnology;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

/**
 * Handles one tag. The constructor fills a fresh TagResult with the tag's technologies and support
 * flag, and readData2 completes it on the reader thread.
 */
public final class TagReader
{
    public static final Logger      log     = LoggerProvider.getLogger( "TagReader" );


    public final NfcSettings        config;
    public final Tag                tag;
    public final NfcReader          reader;

    public final TagResult          result;


//--------------------------------------------------------------------------------------------------------------- CONSTRUCTOR

    public TagReader(final Tag p_tag, final NfcSettings p_config, final NfcReader p_reader)
    {
        tag     = p_tag;
        config  = p_config;
        reader  = p_reader;


        final String[]      sCards  	= p_tag.getTechList();
        final NfcSettings   config  = p_config;
        final TagResult     result  = new TagResult();

        result.config 		= config;

        final EnumSet<TagTechnology> technologies  = EnumSet.noneOf( TagTechnology.class );
        if (sCards != null)
        {
            for (final String sC : sCards)
            {
                // Tech names without a matching TagTechnology give null and are skipped.
                final TagTechnology eTech = TagTechnology.fromTechName( sC );
                if (eTech != null)
                {
                    technologies.add( eTech );
                }
            }
        }

        result.techs        = technologies;

        // supported, if any of the tag's technologies is supported:
        final Set<TagTechnology> supported = config.technologies;
        // One supported technology is enough. A tag with no recognised technology is unsupported.
        boolean techSupported = false;
        for (final TagTechnology eTech : technologies)
        {
            techSupported |= supported.contains( eTech );
        }

        result.techSupported= techSupported;
        // All data fields start as null, so isReadComplete sees nothing as read yet.
        result.payload      = null;
        result.ndefData     = null;
        result.nfcVData     = null;
        result.complete     = false;


        this.result = result;
    }


//--------------------------------------------------------------------------------------------------------------- INTERFACE

    /**
     * Checks whether all reading operations activated in the settings are done.
     *
     * @return          true, if read operation complete
     */
    public final boolean isReadComplete()
    {
        final NfcSettings   config  = this.config;
        final TagResult     result  = this.result;

        // all activated reading operations done ?
        final boolean       _ndef   = config.ndefReadEnabled;
        final boolean       _nfcV   = config.nfcVReadEnabled;
        final boolean       _tagID  = config.tagIdReadEnabled;

        // At least one enabled source must hold data. If tag ID reading is enabled, the ID must be
        // there. Then either NDEF data is present with NDEF prioritised, or every enabled
        // NDEF/NfcV source the tag offers has data. Example: ID and NDEF enabled, tag is
        // NfcA+NDEF, ID read but no NDEF messages: stdData true, tagID true, ndef false, segv
        // false, so the result is incomplete and the thread reads NDEF.
        final boolean       stdData = (_tagID && (result.payload != null)) || (_ndef && (result.ndefData != null)) || (_nfcV && (result.nfcVData != null));
        final boolean       tagID   =  !_tagID || (result.payload != null);
        // Matches readData2, which skips NfcV entirely when prioritised NDEF is readable.
        final boolean       ndef    = (result.ndefData != null) && config.ndefReadPrioritized;
        final boolean       segv    = !((result.techs.contains( TagTechnology.NDEF ) && _ndef) && (result.ndefData == null)) &&
                                      !((result.techs.contains( TagTechnology.NfcV ) && _nfcV) && (result.nfcVData == null));

        return (stdData && tagID && (ndef || segv));
    }



    /**
     * Reads the tag and then monitors the NFC connection until the tag is out of range.
     *
     * @throws  InterruptedException    thread has been terminated by interruption
     */
    public final void monitorTagPresence() throws InterruptedException
    {
        // 1. try to read the connected tag
        if ( readData2() )
        {
            // 2. loop while the tag is in range:
            while (true)
            {
                // Polls every 250 ms. The sleep throws InterruptedException when the thread is
                // interrupted, ending the loop.
                Thread.sleep( 250 );

                log.info("checkTagInRange()");

                // returns false if there is no tech correspondence
                if ( !checkTagInRange() )
                {   // quit if failed or if there is no card at all
                    reader.setTagPresent(false);
                    reader.notifier.dispatchTagLost();
                    break;
                }
            }
        }
    }


    /**
     * Reads the NDEF and NfcV data of the tag as activated in the settings,
     * updates the reader state and hands the result over to the reader.
     *
     * @return      false, if reading failed
     */
    public final boolean readData2()
    {
        boolean isSuccess = true;

        final NfcSettings   config  = this.config;
        final NfcReader     reader  = this.reader;

        log.info("readData()");

        final TagResult     result  = this.result;
        // don't do anything if the result is complete:
        if ( !result.complete )
        {
            final Set<TagTechnology>
                                            techs   = result.techs;

            try
            {
                final boolean _ndef   = config.ndefReadEnabled && techs.contains(TagTechnology.NDEF);
                // When NDEF is prioritised and the tag offers NDEF, the NfcV read is skipped.
                final boolean ndef    = _ndef && config.ndefReadPrioritized;
                final Tag     tag     = this.tag;

                // NDEF data delivered with the intent is not read from the tag again.
                if (_ndef && (result.ndefData == null))
                {
                    if ( result.techSupported )
                    {
                        // State updates are made only for supported technologies, so WRONG_TECH
                        // stays as reported.
                        reader.setState( ReaderState.TRANSCEIVING );
                    }

                    final NdefData data = new NdefData( config );
                    data.read( tag );
                    result.ndefData = data;
                }

                if (!ndef && config.nfcVReadEnabled && techs.contains(TagTechnology.NfcV) && (result.nfcVData == null))
                {
                    if ( result.techSupported )
                    {
                        reader.setState( ReaderState.TRANSCEIVING );
                    }

                    final NfcVData data = new NfcVData();
                    data.config     = config;
                    data.blockData  = null;
                    data.read( tag );
                    result.nfcVData = data;
                }

                // reading completed ?
                result.complete = isReadComplete();

                if ( result.techSupported )
                {
                    // DONE is set even when complete is false, for example when an enabled source
                    // gave no data.
                    reader.setState( ReaderState.DONE );
                }
            }
            catch (final IOException e)
            {
                // Data stored before the failure stays in the result. complete stays false, and
                // the partial result still goes to setResult.
                log.info("readData(): %s", e.getMessage());

                if ( result.techSupported )
                {
                    reader.setState( ReaderState.FAILED );
                }

                reader.setTagPresent(false);

                reader.notifier.dispatchTagLost();

                isSuccess = false;
            }

            // note: signal completion by calling setResult()
            reader.setResult( result );
        }

        return isSuccess;
    }


    /**
     * Does not read any data, instead checks for a present Tag.
     * It does so by checking the connection status for the first matching Tag tech only.
     * <p>
     *     If the connection status of that Tag tech can not be obtained as 'connected', the Tag is considered as 'lost'.
     * </p>
     */
    private final boolean checkTagInRange()
    {
        final Set<TagTechnology>
                    techs   = result.techs;
        final Tag   tag     = this.tag;

        final boolean   connected;

        // Only the first matching technology, in this order, is probed. A tag with none of them
        // counts as lost at once.
        if (techs.contains(TagTechnology.NDEF))
        {
            connected = isTechConnected( Ndef.get( tag ) );
        }
        else if (techs.contains(TagTechnology.NfcA))
        {
            connected = isTechConnected( NfcA.get( tag ) );
        }
        else if (techs.contains(TagTechnology.NfcB))
        {
            connected = isTechConnected( NfcB.get( tag ) );
        }
        else if (techs.contains(TagTechnology.NfcF))
        {
            connected = isTechConnected( NfcF.get( tag ) );
        }
        else if (techs.contains(TagTechnology.NfcV))
        {
            connected = isTechConnected( NfcV.get( tag ) );
        }
        else if (techs.contains(TagTechnology.IsoDep))
        {
            connected = isTechConnected( IsoDep.get( tag ) );
        }
        else
            connected = false;


        return connected;
    }


    /**
     * Connects to the given tag technology and closes it again.
     *
     * @return      true, if connected and closed without error
     */
    private static boolean isTechConnected(final android.nfc.tech.TagTechnology p_tech)
    {
        final Logger logger = ReaderLogs.log;

        // X.get(tag) gives null when the tag lacks that technology, and that counts as not
        // connected.
        if (p_tech == null)
            return false;

        boolean connected = false;
        try
        {
            p_tech.connect();
            connected = p_tech.isConnected();
        }
        catch (final IOException e)
        {
            logger.error( "checkTagInRange() failed", e );
        }
        finally
        {
            try
            {
                p_tech.close();
            }
            catch (final IOException e)
            {
                logger.error( "checkTagInRange$close() failed", e );
                // A failing close counts as lost even when connect succeeded.
                connected = false;
            }
        }

        return connected;
    }

}
