// Stand-in for the crash and error reporting service the app reports to: here errors and log
// lines only go to the device log.
package reporting;

import android.util.Log;

public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("ErrorReporter", message);
    }

    public void report(Throwable error) {
        Log.e("ErrorReporter", "reported", error);
    }
}
