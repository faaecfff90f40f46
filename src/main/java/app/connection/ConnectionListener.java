/*
 * Declares the callbacks a connection owner implements: a HistoryError handler returning a
 * boolean, per-id status and transfer results, a dialog for a scan record, and lifecycle hooks.
 */
package app.connection;

import app.db.job.DbJobStatus;
import app.scan2.ScanRecord;
import history.HistoryState;
import transfer.TransferState;

public interface ConnectionListener
{
    boolean handleEvent(HistoryError error);

    void onPeerStatus(int id, DbJobStatus status);

    void onResult(int id, TransferState state);

    void reset();

    void refreshStatus();

    void setListener(HistoryState state);

    void showDialog(ScanRecord record, boolean flag);

    void start();

    void stop();
}
