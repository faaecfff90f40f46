/*
 * Runs NFC reading as a bound Android service. onCreate loads NfcSettings for this context and
 * builds an NfcReader from them, and onBind hands every client the same ServiceBinder. onDestroy
 * takes the reader down by detaching the client listener, interrupting any reader thread and
 * clearing the connection. onCreate must have run before onDestroy, which dereferences the reader
 * without a null check.
 */
package com.milerio.android.nfcscanner.service_UNUSED;

import app.nfc.settings.NfcSettings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import binding.ServiceBinder;

import nfc.reader.NfcReader;

import app.logging.LoggerProvider;
import app.logging.Logger;

/**
 * NFC background service.
 */
public class NFCService extends Service {
    // ---------------------------------------------------------------------------------------------------------
    // CLASS MEMBERS
    // ---------------------------------------------------------------------------------------------------------
    public static final Logger LOG = LoggerProvider.getLogger("NFCService");

    // ---------------------------------------------------------------------------------------------------------
    // INSTANCE MEMBERS
    // ---------------------------------------------------------------------------------------------------------
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * Holds the reader for the service's whole lifetime; only onCreate assigns it.
     */
    public NfcReader scanner;

    // ---------------------------------------------------------------------------------------------------------
    // INSTANCE METHODS
    // ---------------------------------------------------------------------------------------------------------

    @Override
    public final IBinder onBind(final Intent intent) {
        LOG.info("NFCService.onBind()");
        // The binder is a final field, so every bind, first or repeated, gets the same instance.
        return this.binder;
    }

    @Override
    public final void onCreate() {
        LOG.info("NFCService.onCreate()");

        final NfcSettings settings = NfcSettings.load(this);
        this.scanner = new NfcReader(settings);
    }

    @Override
    public final void onDestroy() {
        LOG.info("NFCService.onDestroy()");

        NfcReader scanner = this.scanner;
        scanner.client.listener = null;
        // stop the reader thread, if any
        Thread readerThread = scanner.readerThread;
        if (readerThread != null) {
            // Interrupting only signals the thread; it is not joined, so it may still be running
            // when the reference is dropped below.
            readerThread.interrupt();
        }
        scanner.readerThread = null;
        scanner.setConnection(null);
    }

    @Override
    public final void onRebind(final Intent intent) {
        LOG.info("NFCService.onRebind()");
    }

    @Override
    public final boolean onUnbind(final Intent intent) {
        LOG.info("NFCService.onUnbind()");
        // Returning true asks Android to call onRebind rather than onBind when clients bind again
        // after all of them had unbound.
        return true;
    }

}
