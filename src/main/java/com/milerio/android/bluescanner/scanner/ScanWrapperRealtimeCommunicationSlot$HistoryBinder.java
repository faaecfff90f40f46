/*
 * Ties a connection to the history service to an activity's lifecycle, binding on ON_CREATE and
 * unbinding on ON_DESTROY. The connection exists only when allowDuplicateScans is true; otherwise
 * every lifecycle event is ignored.
 */
package com.milerio.android.bluescanner.scanner;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import history.HistoryMessage;
import history.HistoryServiceConnection;
import history.HistoryMessageType;

import app.logging.Logger;

import logs.ServiceLogs;

public class ScanWrapperRealtimeCommunicationSlot$HistoryBinder implements LifecycleEventObserver {
   /**
    * Null when allowDuplicateScans is false; onStateChanged checks this before handling any event.
    */
   public final HistoryServiceConnection historyConnection;
   public final ComponentActivity activity;

   public ScanWrapperRealtimeCommunicationSlot$HistoryBinder(ComponentActivity activity, boolean allowDuplicateScans, @SuppressWarnings("unused") boolean enablePartialUpload) {
      this.activity = activity;

      // The connection is built with a SEND_DATA history message and null as its third argument.
      if (allowDuplicateScans)
         this.historyConnection = new HistoryServiceConnection(activity, new HistoryMessage(HistoryMessageType.SEND_DATA), null);
      else
         this.historyConnection = null;
   }

   @Override
   public final void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
      if (this.historyConnection != null)
         if (event == Lifecycle.Event.ON_CREATE) {
            // The bound flag prevents binding twice if ON_CREATE arrives again; a failed bind is
            // only logged as a warning, and the observer goes on without history.
            if (!this.historyConnection.bound) {
               final Logger log = ServiceLogs.LOG;
               log.debugFormat("%s.bindHistoryService()", this.getClass().getSimpleName());
               if (!this.historyConnection.bind())
                  log.warn("cannot bind to history service");
            }
         } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Unbinding happens only when bound, so a connection whose bind failed or never
            // happened is not unbound.
            if (this.historyConnection.bound) {
               ServiceLogs.LOG.debugFormat("%s.unbindHistoryService()", this.getClass().getSimpleName());
               this.historyConnection.unbind();
            }
         }
   }
}
