package nfc.reader;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Parcelable;

import app.cf.EventDispatcher;
import app.nfc.settings.NfcSettings;

import app.nfc.tech.NdefData;
import app.nfc.tech.ReaderLogs;

import java.util.ArrayList;

/**
 * Keeps the presence flag, state and result of the current NFC tag. Fields are written under the
 * instance lock, but listeners are notified outside it.
 */
@SuppressWarnings("unused")
public final class NfcReader
{
    /**
     * Evaluated once, when the class loads.
     */
    public static final boolean     isApi24Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;


    public  NfcSettings             config      = null;

    public  final EventDispatcher   notifier;
    public  boolean                 tagPresent  = false;
    public  ReaderThread            thread      = null;

    public  ReaderState             state       = ReaderState.INIT;
    public  TagResult               result      = null;

//--------------------------------------------------------------------------------------------------------------- CONSTRUCTOR

    public NfcReader()
    {
        super();

        final EventDispatcher dispatcher = new EventDispatcher( 3 );
        dispatcher.listener = null;
        notifier = dispatcher;
    }

    public NfcReader(final NfcSettings p_config)
    {
        // The notifier is created first, so it exists before any configuration is used.
        this();

        config = p_config;
    }


    public final void setState(final ReaderState p_state)
    {
        synchronized (this)
        {
            state = p_state;
        }
        // The event is dispatched after the lock is released, so listeners never run while holding
        // it.
        notifier.dispatch( TagEvent.TAG_PROGRESS_CHANGED, null, p_state.ordinal() );
    }


    public final void setResult(final TagResult p_result)
    {
        synchronized (this)
        {
            result = p_result;
        }
        notifier.onResult( p_result );
    }


    /**
     * Handles an intent that may carry a scanned NFC tag.
     * If a tag is present, its ID and NDEF messages are taken from the intent,
     * the state and result are updated and, unless the result is already complete on API 24+,
     * a reader thread is started for the tag.
     * Without a tag the reader is reset.
     *
     * @param   p_intent    the intent to handle, may be null
     */
    public final void handleIntent(final Intent p_intent)
    {
        // A null intent, or one without EXTRA_TAG, resets the reader.
        final Tag tag = (p_intent != null) ? (Tag) p_intent.getParcelableExtra( NfcAdapter.EXTRA_TAG ) : null;

        if (tag != null)
        {
            setTagPresent( true );
            notifier.dispatch( TagEvent.TAG_CONNECTED, null, 0 );

            // Config must be set by this point. The no-argument constructor leaves it null, and
            // the next lines dereference it.
            final NfcSettings config    = this.config;
            final TagReader   tagReader = new TagReader( tag, config, this );
            final TagResult   result    = tagReader.result;

            // tag ID:
            if ( config.tagIdReadEnabled )
            {
                // The ID comes straight from the intent. If only tag ID reading is enabled, the
                // result can be complete without any tag I/O.
                result.payload = tag.getId();
            }

            // NDEF messages delivered with the intent:
            if ( config.ndefReadEnabled )
            {
                final NdefData ndefData = new NdefData( config );
                // All delivered messages are kept, but only the first one is parsed into items.
                final Parcelable[] rawMessages = p_intent.getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES );
                if (rawMessages != null)
                {
                    final int length = rawMessages.length;
                    final NdefMessage[] messages = new NdefMessage[length];
                    for (int i = 0; i < rawMessages.length; i++)
                    {
                        messages[i] = (NdefMessage) rawMessages[i];
                    }
                    ndefData.messages = messages;

                    // An empty array still leaves a non-null ndefData holding no items, so the
                    // NDEF read counts as done.
                    if (length > 0)
                    {
                        try
                        {
                            final NdefMessage message = messages[0];
                            final ArrayList list = new ArrayList<>();
                            for (final NdefRecord record : message.getRecords())
                            {
                                list.addAll( ndefData.parseRecord( record ) );
                            }
                            // Items are added only after every record has parsed, so a
                            // FormatException leaves items untouched and parsed false.
                            ndefData.items.addAll( list );
                            ndefData.parsed = true;
                        }
                        catch (final FormatException e)
                        {
                            ReaderLogs.log.error( "read() from NdefMessages failed", e );
                        }
                    }
                }
                // Without EXTRA_NDEF_MESSAGES this stays null, and the reader thread reads NDEF
                // from the tag instead.
                result.ndefData = (ndefData.messages != null) ? ndefData : null;
            }

            // report the result only if the necessary technology is available:
            if ( result.techSupported )
            {
                // everything already read from the intent?
                if ( !tagReader.isReadComplete() )
                {
                    // Stays at INIT here. readData2 switches to TRANSCEIVING once it actually
                    // talks to the tag.
                    setState( ReaderState.INIT );
                }
                else
                {
                    result.complete = true;
                    setState( ReaderState.DONE );
                    setResult( result );
                }
            }
            else
            {
                // (provide the information about the tech, so UI can react)
                setState( ReaderState.WRONG_TECH );
            }

            // on API 24+ no reader thread is needed for a completely read tag
            if ( !isApi24Plus || !result.complete )
            {
                // Interrupting stops a previous thread's presence polling while it sleeps.
                // readData2 itself never checks the interrupt flag.
                if (thread != null)
                    thread.interrupt();

                thread = new ReaderThread( tagReader );
                thread.start();
            }
        }
        else
        {
            // This only resets fields. No event is dispatched and a running thread keeps running.
            synchronized (this)
            {
                tagPresent  = false;
                state       = ReaderState.INIT;
                this.result = null;
            }
        }
    }


//--------------------------------------------------------------------------------------------------------------- HELPERS

    public final synchronized void setTagPresent(final boolean p_tagPresent)
    {
        tagPresent = p_tagPresent;
    }

}
