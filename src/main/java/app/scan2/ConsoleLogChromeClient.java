package app.scan2;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that writes the messages of the web console to the log.
 */
public final class ConsoleLogChromeClient extends WebChromeClient
{

    /**
     * Notify the host application of a {@code message} sent to the web console.
     *
     * @param sourceID The filename of the source
     * @param lineNumber The line number of the message
     * @param message The message sent to the web console
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        ScanViewEditFormFragment.LOG.log("MyWebChromeClient.onConsoleMessage(): " + message);
    }

    /**
     * Notify the host application of a {@code message} sent to the web console.
     *
     * @param consoleMessage the message object.
     * @return {@code true} if no further action is necessary.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        return true;
    }

}
