/*
 * Android service that owns the scan history state and the processor that sends scan data.
 * onCreate builds a HistoryState from the StdIO singleton. Clients bind through LocalBinder and
 * call startProcess, then addScanData, and optionally cancelProcess. onDestroy calls shutdown,
 * which cancels the processor, closes it and clears the reference. Calls must follow that order:
 * addScanData before startProcess throws HistoryServiceException, and startProcess before onCreate
 * passes a null HistoryState to the processor.
 */
package com.milerio.android.bluescanner.historyservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.milerio.android.bluescanner.historyservice.HistoryProcessor;
import com.milerio.android.bluescanner.historyservice.HistoryState;
import com.milerio.android.bluescanner.historyservice.SendScanDataProcessor;
import com.milerio.android.bluescanner.scan.IScanInfo;
import com.milerio.android.bluescanner.stdio.StdIO;
import app.logging.Logger;
import app.logging.LoggerProvider;

public class HistoryService extends Service implements IHistoryService {
    static final Logger logger;

    /**
     * The same binder instance is returned by every onBind call.
     */
    private final IBinder binder;
    /**
     * Taken from StdIO.getInstance in the constructor and handed to HistoryState in onCreate.
     */
    private StdIO stdIO;
    private HistoryState historyState;
    private HistoryProcessor processor;

    class LocalBinder extends Binder {
    }

    static {
        logger = LoggerProvider.getLogger("TEC-IT HistoryService");
    }

    public HistoryService() {
        this.binder = new LocalBinder();
        this.stdIO = StdIO.getInstance();
        this.historyState = null;
        this.processor = null;
    }

    /**
     * Only cancels; the processor reference is kept, so addScanData still reaches it until
     * shutdown clears it.
     */
    public void cancelProcess() {
        logger.debug("+++ %s.cancelProcess", HistoryService.class.getSimpleName());
        if (this.processor != null) {
            ((SendScanDataProcessor) this.processor).cancel();
        } else {
            logger.debug("+++ cancelProcess: m_processor == null");
        }
    }

    public HistoryState getHistoryState() {
        logger.debug("+++ %s.getHistoryState", HistoryService.class.getSimpleName());
        return this.historyState;
    }

    StdIO getStdIO() {
        return this.stdIO;
    }

    /**
     * Cancel runs before close. Clearing the field makes a second shutdown only log, and makes
     * later addScanData calls throw.
     */
    void shutdown() {
        logger.debug("+++ %s.shutdown", HistoryService.class.getSimpleName());
        cancelProcess();
        if (this.processor != null) {
            ((SendScanDataProcessor) this.processor).close();
            this.processor = null;
            return;
        }
        logger.debug("+++ shutdown: m_processor == null");
    }

    /**
     * Each call creates a new processor from the current historyState and overwrites the field, so
     * later calls reach only the newest one.
     */
    public void startProcess() {
        logger.debug("+++ %s.startProcess_SendScanData", HistoryService.class.getSimpleName());
        this.processor = SendScanDataProcessor.create(this, this.historyState);
        ((SendScanDataProcessor) this.processor).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("+++ %s.onBind", HistoryService.class.getSimpleName());
        return this.binder;
    }

    @Override
    public void onCreate() {
        logger.debug("+++ %s.onCreate", HistoryService.class.getSimpleName());
        super.onCreate();
        // The lifecycle runs onCreate before any bind is served, so historyState exists before a
        // bound client can call startProcess.
        this.historyState = HistoryState.create(this.stdIO, this);
    }

    @Override
    public void onDestroy() {
        logger.debug("+++ %s.onDestroy", HistoryService.class.getSimpleName());
        shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        logger.debug("+++ %s.onStartCommand", HistoryService.class.getSimpleName());
        // Restart behaviour after the process is killed is left to the base Service
        // implementation.
        return super.onStartCommand(intent, i, i2);
    }

    /**
     * Three outcomes: with no processor it throws; with a SendScanDataProcessor it forwards the
     * scan; with any other HistoryProcessor it throws with that class's simple name in the
     * message.
     */
    public void addScanData(IScanInfo scanInfo) throws HistoryServiceException {
        logger.debug("+++ %s.addScanData", HistoryService.class.getSimpleName());
        if (this.processor == null) {
            throw new HistoryServiceException(String.format("Internal Error in addScanData: Process not started, yet. Data=%s", new Object[]{scanInfo}));
        } else if (this.processor instanceof SendScanDataProcessor) {
            ((SendScanDataProcessor) this.processor).addScanData(scanInfo);
        } else {
            throw new HistoryServiceException(String.format("Internal Error in addScanData: Invalid call addScanData for processor %s. Data=%s", new Object[]{this.processor.getClass().getSimpleName(), scanInfo}));
        }
    }
}
