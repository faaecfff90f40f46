/*
 * Runs a TagReader on its own thread: it reads once on API 24+, and on older versions it reads and
 * then polls tag presence.
 */
package nfc.reader;

public final class ReaderThread extends Thread
{
    public final TagReader task;


    public ReaderThread(final TagReader p_task)
    {
        task = p_task;
    }


    @Override
    public final void run()
    {
        if (NfcReader.isApi24Plus)
        {
            task.readData2();
        }
        else
        {
            // An interrupt simply ends the thread.
            try
            {
                task.monitorTagPresence();
            }
            catch (final InterruptedException e)
            {}
        }
    }

}
