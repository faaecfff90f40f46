package app.processing;

import android.database.sqlite.SQLiteDatabase;

import app.scan3.ScanResult;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Processes a scan against the database of a scan hand-off (the merged ResourceHolder's scan role).
 * The first commit holds no code of what this processing stores, so a scan is refused with an
 * error rather than answered with an invented result.
 */
public final class ScanProcessor {
    public static final ScanProcessor INSTANCE = new ScanProcessor();

    private ScanProcessor() {
    }

    public void process(ScanResult scan, SQLiteDatabase database, boolean finished,
            TaskCompletionSource observer) {
        observer.setException(new UnsupportedOperationException("Scan processing is not available"));
    }
}
