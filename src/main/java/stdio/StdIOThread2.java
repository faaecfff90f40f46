/*
 * Runs the worker loop that drives one StdIO device connection. Each step() can reload settings
 * and restart the device, starts the device when it is stopped or in error, then sends queued user
 * requests, a periodic connections query and pending history records (web publish requests, then
 * spreadsheet rows), and finally sleeps for a time that depends on the outcome. sendRequest writes
 * a request's message to the device and blocks on responseWaiter until onDataReceived parses an
 * ERROR or INFO reply, attaches it to the current request and signals. Request states, history
 * progress and feedback are dispatched to the callback's service while holding the callback's
 * lock. Shared state is guarded by this object's monitor (lifecycle, current request, stop flag),
 * by device.lock and device.state, and by hub.networkState.
 */
package stdio;

import android.database.SQLException;
import android.text.TextUtils;

import androidx.recyclerview.widget.SendLoopState;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.ConnectionType;
import com.milerio.android.bluescanner.office.connections.SheetConnection;

import common.BatteryMonitor;

import config.StdIOSettings;

import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.connection.HistoryErrorCause;
import app.connection.HistoryException;
import app.connection.HistoryStatus;
import app.db.job.DbManager;
import app.db.job.HistoryDatabase;
import app.db.job.DetailedEntry;
import app.db.job.RecordColumn;
import app.db.job.ScanRowMapper;
import app.logging.Logger;
import app.model.ImageArrayValue;
import app.model.ImageValue;

import addins.json.AddinJsonParser;
import addin.pairing.ActionErrorType;
import addin.pairing.AddInResponse;
import addin.pairing.BaseRequest;
import addin.pairing.Feedback;
import addin.pairing.GetConnectionsRequest;
import addin.pairing.PublishRequest;
import addin.pairing.PublishRequest2;
import addin.pairing.RequestType;
import addin.pairing.ResponseCode;
import addin.pairing.ResponseType;

import cloudsync.AuthResult;

import db.query.SelectQuery;
import app.camera.Holder;

import device.Device;
import device.DeviceState;

import device2.DeviceException;
import device2.NotStartedException;

import history.HistoryState;
import history.RequestEvent;
import history.RequestTarget;
import history.ServiceMode;
import history.TimedSegments;

import libraries.DelegatingHandler;

import transfer.ConnectionResult;
import transfer.DatabaseException;
import transfer.ResponseException;
import transfer.TransferState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Thread für die Kommunikation über ein StdIO-Gerät.
 */
public final class StdIOThread2 extends StdIOThread
{
	/**
	 * Shares the manager's logger, so messages from this thread and from the manager go to the
	 * same log.
	 */
	public static final Logger LOG = StdIOThreadManager.LOG;

	public final HistoryEnvironment hub;

	public final StdIOSettings settings;
	/**
	 * Passed on unchanged to any thread made by createThreadForRestart, so successive threads work
	 * on the same send-loop state.
	 */
	public final SendLoopState connectionState;
	public final StdIODevice device;

	public final StdIOThreadManager callback;

	/**
	 * Waited on between steps; onDataReceived signals it on a connection change with pending work,
	 * and cancel, shutdown and device errors cancel it.
	 */
	public final DelegatingHandler sleeper;
	/**
	 * Reset before each write, signalled by onDataReceived when a reply arrives, and awaited by
	 * sendRequest for up to responseTimeout.
	 */
	public final DelegatingHandler responseWaiter;

	/**
	 * Cleared by isActive once the lifecycle reaches STOPPING or DESTROYING; nothing in this class
	 * sets it back to true.
	 */
	public boolean running;
	/**
	 * Lifecycle: start() moves INIT to STARTED, shutdown() moves to DESTROYING or DESTROYED. Read
	 * and written only under this object's lock.
	 */
	public DeviceLifecycle state;
	/**
	 * The request whose reply is awaited; onDataReceived attaches a reply only while this is
	 * non-null.
	 */
	public BaseRequest currentRequest;
	public StdIOThread2 pendingRestartThread;
	/**
	 * Set after a settings reload so that the next step sends a connections query once the device
	 * is started and the mode is not passive.
	 */
	public boolean restartPending = false;

	public final GoogleDriveUploader imageUploader;
	public final GoogleSheetsDispatcher sheetsDispatcher;

	/**
	 * Set by cancel() and cleared at the top of step(), where it acts as a restart request rather
	 * than as a termination.
	 */
	public boolean stopRequested;

	/**
	 * Leaves the thread in INIT with no pending restart; start() must be called to move it to
	 * STARTED and run it.
	 */
	public StdIOThread2(final SendLoopState connectionState, final StdIOThreadManager callback)
	{
		setName("StdIOThread");

		this.state = DeviceLifecycle.INIT;
		this.pendingRestartThread = null;

		this.running = true;
		this.stopRequested = false;

		settings = new StdIOSettings();
		// Settings are loaded before the device is created, so the first startDevice already uses
		// the current device settings.
		settings.reload();

		hub = HistoryEnvironment.getInstance();

		imageUploader = new GoogleDriveUploader();
		sheetsDispatcher = new GoogleSheetsDispatcher();
		device = new StdIODevice(this);
		this.connectionState = connectionState;
		this.currentRequest = null;

		sleeper = new DelegatingHandler(28);
		responseWaiter = new DelegatingHandler(28);

		this.callback = callback;
	}

	@Override
	public LoopResult step() throws InterruptedException
	{
		boolean networkError = false;

		/*
		 * Neustart
		 */
		if (isActive() && isCancelled())
		{
			// Reached after cancel(). Connections are invalidated and the device is restarted only
			// when reload() returns true; otherwise only the error count is reset.
			LOG.info("StdIOThread.onRestartProcessing()");

			synchronized (this)
			{
				stopRequested = false;
			}

			if (settings.reload())
			{
				/*
				 * Gerät bzw. Verbindung neu starten
				 */
				ConnectionManager.getInstance().connectionRegistry.invalidateConnections();
				restartPending = true;
				hub.networkState.reset();

				if (device.isRunning())
				{
					/*
					 * Aktuelles Gerät nur stoppen
					 */
					LOG.info("StdIOThread.restartDevice()");
					// stopDevice waits up to 5 s for the stop, and the extra 1 s sleep follows
					// before startDevice runs in this same step.
					stopDevice();

					/*
					 * Sicherheitstimeout
					 */
					Thread.sleep(1000);
				}
			}

			else
			{
				/*
				 * Fehlerzähler zurücksetzen
				 */
				hub.networkState.resetErrorCount();
			}
		}

		/*
		 * Gerät wenn nötig starten
		 */
		if (isActive() && !isCancelled())
		{
			// startDevice does nothing unless the device state is STOPPED or ERROR, so it can be
			// called on every step.
			startDevice();
		}

		// Each phase overwrites this, so the sleep decision below sees the outcome of the last
		// phase that ran.
		BatteryMonitor result = null; // Ergebnis der letzten Anfrage
		HistoryError error = null; // History-Fehler während Verarbeitung

		/*
		 * Cache, enthält Excel-Verbindungen
		 */
		SheetRowBuilder rowBuilder = null;

		try
		{
			/*
			 * Cache für Excel-Verbindungen laden
			 */
			ArrayList connections = hub.connectionManager.sheetsManager.getOnlineConnections();
			if (!connections.isEmpty())
			{
				rowBuilder = new SheetRowBuilder(connections);
			}

			/*
			 * Lokale Nutzer-Anfragen verarbeiten
			 */
			if (isActive() && !isCancelled())
			{
				result = processUserRequests(rowBuilder);

				// Nutzeranfrage fehlgeschlagen?
				networkError = (result != null && result.status == ConnectionResult.NO_CONNECTION);
			}

			/*
			 * Gerät konfigurieren
			 */
			if (isActive() && !isCancelled() && !networkError)
			{
				// The query runs after a restart (not passive, device started) or when the query
				// timer reports 0. restartPending stays set until the query actually runs.
				if ((restartPending && (connectionState.getServiceMode() != ServiceMode.PASSIVE_MODE) && device.isStarted()) || (connectionState.millisUntilConnectionsQuery() == 0L))
				{
					/*
					 * Verbindungen nach einem Neustart oder regelmäßig abfragen
					 */
					restartPending = false;
					result = processConnectionsRequest();

					networkError = (result != null && result.status == ConnectionResult.NO_CONNECTION);
				}
			}

			/*
			 * Online-Synchronisation
			 */
			if (isActive() && !isCancelled())
			{
				// This phase is not gated by networkError, and its result replaces the earlier
				// networkError and result values.
				result = processHistorySendRequests(hub.connectionManager.connectionRegistry, rowBuilder);

				// Anfrage fehlgeschlagen?
				networkError = (result != null && result.status == ConnectionResult.NO_CONNECTION);
			}
		}
		catch (SQLException e)
		{
			// An SQL or database failure skips the remaining phases of this step, but result may
			// still hold an earlier phase's outcome.
			error = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, e);
		}
		catch (DatabaseException e)
		{
			error = new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.MESSAGE_GENERATOR_EXCEPTION, e);
		}

		/*
		 * History-Fehler an Dienst melden
		 */
		if (error != null)
		{
			// A history error is reported instead of counting a network error; the two cases are
			// exclusive.
			callback.onStdIoHistoryError(error);
		}

		/*
		 * Fehlerbehandlung
		 */
		else if (networkError)
		{
			/* 
			 * Fehlerzähler setzen -> MAX_SEND_ERRORS
			 */
			hub.networkState.recordError();
		}

		/*
		 * Timeout bzw. warten...
		 */
		if (isActive() && !isCancelled())
		{
			// Converts seconds to milliseconds; for example, an interval of 30 gives 30000 ms.
			final int maxInterval = settings.interval * 1000;

			// In server mode with no connected client, the step waits up to the full interval for
			// a client instead of doing the error or idle handling.
			if (device.isServer() && device.isRunning() && !device.hasClients())
			{
				/*
				 * Auf Verbindung des Clients warten
				 */
				if (device.clientSignal.awaitAndReset(maxInterval))
				{
					LOG.info("StdIOThread.waitClientConnected(): OK");
				}
				else
					LOG.info("StdIOThread.waitClientConnected(): failed");
			}

			else if (!device.isStarted() || //
					(result != null && ((result.status == ConnectionResult.SEND_ERROR) || (result.status == ConnectionResult.RESPONSE_ERROR))))
			{
				/*
				 * Gerät nicht gestartet oder Sende-/Antwortfehler
				 */
				LOG.debug("StdIOThread.onError()");

				// Back-off after a stopped device or a send or response error: 1 s normally, or
				// the full interval once the network error limit is reached.
				stopDevice();

				if (hub.networkState.isErrorLimitReached())
				{
					/*
					 * MAX_SEND_ERRORS überschritten
					 */
					LOG.info("StdIOThread.sleep(): MAX_SEND_ERRORS");
					sleeper.awaitAndReset(maxInterval);
				}
				else
					sleeper.awaitAndReset(1000L);
			}

			else if (error != null)
			{
				LOG.info("StdIOThread.sleep(): INTERNAL_PROCESSING_ERROR");
				// Internal errors always wait the full interval before the next attempt.
				sleeper.awaitAndReset(maxInterval);
			}

			else
			{
				/*
				 * Synchronisation prüfen
				 */
				boolean requestsWaiting = hub.requestQueue.hasRequests();
				// Pending database rows count only while at least one web connection or online
				// sheet connection exists; without a target they cannot be sent.
				boolean historyMode = (hub.dbManager.getCount(settings.includeLocked) > 0);
				if (historyMode && (hub.connectionManager.connectionRegistry.getConnections().isEmpty() && hub.connectionManager.sheetsManager.getOnlineConnections().isEmpty()))
					historyMode = false;

				// The step sleeps when nothing is pending or when the last result was missing or
				// failed; after a successful send with work left, it loops at once to keep
				// draining. A positive connections-query delay replaces maxInterval, 0 means no
				// sleep so the query runs next step, and a negative value keeps maxInterval. For
				// example, a query due in 5000 ms with a 30 s interval gives a 5000 ms sleep.
				if ((!requestsWaiting && !historyMode) || result == null || !result.isSuccess())
				{
					LOG.info("StdIOThread.sleep(): NO_PENDING_REQUESTS / NO_ONLINE_TARGET");

					long timeout = maxInterval;

					/*
					 * Warten auf Konfigurationswechsel
					 */
					long connectionTimeout = connectionState.millisUntilConnectionsQuery();
					if (connectionTimeout > 0)
						timeout = connectionTimeout;
					else if (connectionTimeout == 0)
						/*
						 * regelmäßige Abfrage der Verbindungen
						 */
						timeout = 0;

					if (timeout > 0)
					{
						sleeper.awaitAndReset(timeout);
					}
				}
			}
		}

		return isActive() ? LoopResult.CONTINUE : LoopResult.DONE;
	}

	/*
	 * Restart
	 */

	public synchronized void executePendingRestart()
	{
		// Starts the thread prepared by createThreadForRestart and clears the field, so a second
		// call does nothing.
		if (pendingRestartThread != null)
		{
			LOG.info("executePendingRestart()");

			/*
			 * Neuen Thread starten
			 */
			pendingRestartThread.start();
			pendingRestartThread = null;
		}
	}

	public synchronized StdIOThread2 createThreadForRestart()
	{
		// Repeated calls return the same instance until executePendingRestart() has started it.
		// It shares connectionState and callback with this thread.
		if (pendingRestartThread == null)
		{
			LOG.info("createThreadForRestart()");
			// The new thread loads its own settings and builds its own device, uploader and
			// dispatcher.
			pendingRestartThread = new StdIOThread2(connectionState, callback);
		}

		return pendingRestartThread;
	}

	/*
	 * Senden
	 */

	public BatteryMonitor sendRequest(final BaseRequest request) throws InterruptedException, DatabaseException
	{
		// Drives one request through the INIT and DATA_SENT events, then RESPONSE_RECEIVED (and
		// possibly RESEND), and finally FINISHED or ERROR. The outcome is SEND_ERROR if the write
		// failed, RESPONSE_ERROR if a required reply did not arrive in time, and otherwise
		// SUCCESS.
		ConnectionResult requestResult;

		try
		{
			LOG.info("%s.prepare()", request.getClass().getSimpleName());

			request.onPrepare();

			// Must be set before the write so that onDataReceived can attach a quick reply; the
			// finally block clears it even when an exception is thrown, so a late reply attaches
			// to no request.
			setCurrentRequest(request);

			/*
			 * INIT-Event senden
			 */
			notifyRequestState(request, TransferState.INIT, null);
			request.onInit();

			/*
			 * Gerät
			 */
			if (sendRequestData(request))
			{
				LOG.info("%s.send()", request.getClass().getSimpleName());

				/*
				 * DATA_SENT-Event senden
				 */
				notifyRequestState(request, TransferState.DATA_SENT, null);
				request.onDataSent();

				// true means a reply signal arrived within responseTimeout; false covers every
				// other case.
				if (responseWaiter.await(settings.responseTimeout))
				{
					LOG.info("%s.response()", request.getClass().getSimpleName());

					/*
					 * RESPONSE_RECEIVED-Event senden
					 */
					notifyRequestState(request, TransferState.RESPONSE_RECEIVED, null);
					request.onResponseReceived();
					requestResult = ConnectionResult.SUCCESS;

					/*
					 * RESEND erforderlich?
					 */
					if (request.getResult() != null)
					{
						AddInResponse response = request.getResult();
						// Only the RESEND event is raised here; processRequest performs the actual
						// resend, and the RESEND status suppresses the FINISHED event below.
						boolean resendRequired = (response.type == ResponseType.ERROR && response.code == ResponseCode.E_PublicKeyOutdated);
						if (resendRequired)
						{
							LOG.info("%s.resendRequired()", request.getClass().getSimpleName());

							/*
							 * RESEND-Event senden
							 */
							notifyRequestState(request, TransferState.RESEND, null);
						}
					}
				}

				else
				{
					LOG.info("%s.response() unavailable", request.getClass().getSimpleName());

					// When requiresResponse() is false, a missing response still counts as SUCCESS.
					// Otherwise the timeout is reported as a device read error, and stopDevice()
					// is then reached from step().
					if (request.requiresResponse())
					{
						/*
						 * Keine Response im verfügbaren Zeitraum erhalten
						 */
						if (device.isStarted())
						{
							StdIODevice.LOG.error("StdIODevice.fakeReadError()");
							// Marks the device as failed with a read timeout, so the next step()
							// takes the error back-off path.
							device.updateState(DeviceState.ERROR, StdIOError.READ_FAILED, ErrorDetail.ERR_TIMEOUT);
						}
						requestResult = ConnectionResult.RESPONSE_ERROR;
					}

					else
						requestResult = ConnectionResult.SUCCESS;
				}
			}

			else
			{
				LOG.info("%s.send() failed", request.getClass().getSimpleName());
				requestResult = ConnectionResult.SEND_ERROR;
			}
		}
		finally
		{
			setCurrentRequest(null);
		}

		if (requestResult == ConnectionResult.SUCCESS)
		{
			LOG.info("%s.success()", request.getClass().getSimpleName());

			/*
			 * Wurde bereits im Event-Handler ein Neustart angefordert?
			 */
			if (request.getStatus() != TransferState.RESEND)
			{
				/*
				 * FINISHED-Event senden
				 */
				notifyRequestState(request, TransferState.FINISHED, null);
			}

		}
		else
		{
			LOG.info("%s.error()", request.getClass().getSimpleName());

			/*
			 * ERROR-Event senden
			 */
			StdIOState deviceState;
			// The state is copied under its own lock so the ERROR event carries a consistent
			// snapshot.
			synchronized (device.state)
			{
				deviceState = device.state.copy();
			}
			notifyRequestState(request, TransferState.ERROR, deviceState);
		}

		return new BatteryMonitor(requestResult, request);
	}

	/*
	 * Event-Handler / Benachrichtigungen
	 */

	public void notifyRequestState(final BaseRequest request, final TransferState info, final StdIOState deviceInfo)
	{
		// The status is stored even when there is no callback, because sendRequest reads it to
		// decide whether to send FINISHED.
		request.setStatus(info);

		if (callback != null)
		{
			int requestCode = request.requestCode;
			// A request code of -1 means no state event is dispatched; otherwise the code and the
			// state's ordinal are sent.
			if (requestCode != -1)
			{
				// Holding lock keeps the service from being replaced during dispatch. A
				// null service drops the event.
				synchronized (callback.lock)
				{
					HistoryLocalService service = callback.service;
					if (service != null)
					{
						service.connection.dispatch(RequestEvent.REQUEST_STATE_CHANGED, null, requestCode, info.ordinal());
					}
				}
			}
		}
	}

	public void notifyHistoryItem(final HistoryState historyState)
	{
		/*
		 * Bei HISTORY_NEXT_ITEM nur im Fehlerfall benachrichtigen
		 */
		if (callback != null)
		{
			// Progress for HISTORY_NEXT_ITEM is dispatched only when the response is an ERROR;
			// events for all other targets are always dispatched.
			if (historyState.target == RequestTarget.HISTORY_NEXT_ITEM && (historyState.response == null || historyState.response.type != ResponseType.ERROR))
				return;

			synchronized (callback.lock)
			{
				HistoryLocalService service = callback.service;
				if (service != null)
				{
					service.connection.dispatch(RequestEvent.DATA_TRANSMITTED, historyState, 0, 0);
				}
			}
		}
	}

	public void notifyFeedback(final Feedback feedback)
	{
		if (callback != null)
		{
			synchronized (callback.lock)
			{
				// A null service drops the feedback, in the same way as the other notify methods.
				HistoryLocalService service = callback.service;
				if (service != null)
				{
					service.connection.dispatch(RequestEvent.FEEDBACK_RECEIVED, feedback, 0, 0);
				}
			}
		}
	}

	/*
	 * Nachrichtenverarbeitung
	 */

	public BatteryMonitor processUserRequests(final SheetRowBuilder rowBuilder) throws InterruptedException, DatabaseException
	{
		// Drains the request queue. The next request is fetched only while the thread is active
		// and not cancelled, and the return value is the last request's result, or null if the
		// queue was empty.
		BatteryMonitor result = null;

		for (BaseRequest request = hub.requestQueue.nextRequest(); request != null; request = (isActive() && !isCancelled())
				? hub.requestQueue.nextRequest() : null)
		{
			/*
			 * Anfrage bearbeiten
			 */
			LOG.info("StdIOThread.processUserRequest(): %s", request.getClass().getSimpleName());
			result = processRequest(request);

			/*
			 * Cache für Excel-Verbindungen
			 */
			if (rowBuilder != null)
			{
				// For a PublishRequest with non-empty actions, each online sheet connection gets
				// an ACTIONS_NOT_SUPPORTED feedback; for example, two connections produce two
				// feedback events.
				for (SheetConnection connection : rowBuilder.rowsByConnection.keySet())
				{
					Feedback feedback;
					if (request instanceof PublishRequest && !TextUtils.isEmpty(((PublishRequest) request).getActions()))
						feedback = GoogleSheetsDispatcher.buildErrorResult(connection, ((PublishRequest) request).getUuid(), ActionErrorType.ACTIONS_NOT_SUPPORTED);
					else
						feedback = null;

					if (feedback != null)
						notifyFeedback(feedback);
				}
			}
		}

		return result;
	}

	public BatteryMonitor processConnectionsRequest() throws InterruptedException, DatabaseException
	{
		BatteryMonitor result = null;

		/*
		 * Thread-sichere Kopie
		 */
		GetConnectionsRequest request;

		// The mode is read under the connectionState lock. No request is made when the mode is
		// null or PASSIVE_MODE, and the method then returns null.
		synchronized (connectionState)
		{
			ServiceMode mode = connectionState.serviceMode;
			if (mode != null && mode != ServiceMode.PASSIVE_MODE)
				request = new GetConnectionsRequest();
			else
				request = null;
		}

		/*
		 * Anfrage bearbeiten
		 */
		if (request != null)
		{
			// When the device is not started, NO_CONNECTION is returned without sending, which
			// makes step() count a network error.
			if (device.isStarted())
			{
				LOG.info("StdIOThread.processConnectionsRequest(): %s", GetConnectionsRequest.class.getSimpleName());
				result = processRequest(request);
			}
			else
				result = new BatteryMonitor(ConnectionResult.NO_CONNECTION);
		}

		return result;
	}

	public BatteryMonitor processHistorySendRequests(final ConnectionRegistry connectionRegistry, final SheetRowBuilder rowBuilder) throws InterruptedException, DatabaseException
	{
		BatteryMonitor result = null;
		boolean includeLocked = this.settings.includeLocked;
		// Returns null at once when no records are pending; the returned result reflects only the
		// web publish phase and never the sheet phase.
		int entryCount = hub.dbManager.getCount(includeLocked);
		if (entryCount <= 0)
			return result;

		// pendingCount starts at the database count and is reduced for each record sent; items
		// collects one entry per sent rowId for the sheet phase and the history events.
		HistoryState historyState = new HistoryState(); // enthält History-Update-Output
		historyState.pendingCount = entryCount;
		historyState.items = new ArrayList<>();
		historyState.response = null;
		historyState.target = RequestTarget.NO_TARGET;

		/*
		 * Webanfragen
		 */
		PublishRequest2 request = this.connectionState.nextUnsentRequest(-1L, includeLocked);
		// The loop continues only after a successful send while the thread is still active; every
		// other path reaches request = null and ends it. With no web connections it ends with
		// result unchanged.
		while (request != null)
		{
			if (device.isStarted())
			{
				if (!connectionRegistry.getConnections().isEmpty())
				{
					// Images are uploaded for the web target first, and their per-image results
					// are kept with the rowId so the sheet rows can reuse them.
					AuthResult[] segments = imageUploader.uploadImages(request.data, ConnectionType.STO_SERVER);

					LOG.info("StdIOThread.processHistorySendRequests(): %s", PublishRequest2.class.getSimpleName());
					result = processRequest(request);

					if (result.isSuccess())
					{
						historyState.pendingCount--;
						historyState.target = historyState.resolveTarget(this.settings, request);
						historyState.response = request.getResult();
						historyState.items.add(new TimedSegments(request.data.rowId, segments));

						/*
						 * Ein Datensatz wurde erfolgreich versendet
						 */
						notifyHistoryItem(historyState);

						if (isActive() && !isCancelled())
						{
							request = this.connectionState.nextUnsentRequest(-1L, includeLocked);
							continue;
						}
					}
				}
			}
			else
			{
				result = new BatteryMonitor(ConnectionResult.NO_CONNECTION);
			}

			request = null;
		}

		/*
		 * Tabellenanfragen
		 */
		if (rowBuilder != null)
		{
			// If web records were sent in this step, each one is reloaded from T_DATA (in
			// SEND_DATA mode only) and added as a row. Otherwise all unsent rows are collected and
			// marked for publishing.
			SendLoopState connectionState = this.connectionState;
			if (!historyState.items.isEmpty())
			{
				int rowIndex = 0;

				for (TimedSegments item : (ArrayList<TimedSegments>) historyState.items)
				{
					// Used below as the T_DATA _ID key of the record sent in the web phase.
					long rowId = item.timestampMillis;

					/*
					 * T_DATA-Eintrag zu Webanfrage laden
					 */
					ServiceMode mode = connectionState.getServiceMode();
					if (mode != null && mode == ServiceMode.SEND_DATA)
					{
						DbManager dbManager = HistoryEnvironment.getInstance().dbManager;
						DetailedEntry entry;
						// The single-row lookup runs under the DbManager lock, and a missing row
						// yields no request, so that item is skipped.
						synchronized (dbManager)
						{
							DbManager.LOG.debug("DBManager.selectData_byKey()");
							HistoryDatabase session = dbManager.getSession();
							SelectQuery query = new ScanRowMapper("T_DATA", null);
							query.filter = Holder.buildEquals(rowId, RecordColumn._ID.name());
							entry = (DetailedEntry) query.querySingle(session.database);
						}
						request = (entry != null) ? new PublishRequest2(entry, false) : null;
					}
					else
						request = null;

					if (request != null)
					{
						/*
						 * Segment-Ergebnisse hinzufügen
						 */
						ImageArrayValue imageValues = (request.data.payload instanceof ImageArrayValue) ? (ImageArrayValue) request.data.payload : null;
						// Web upload results are copied onto the images only when the counts
						// match; for example, 3 images and 3 segments give image i the result
						// segments[i], while a mismatch leaves them unset.
						if (imageValues != null && item.segments != null && imageValues.images.size() == item.segments.length)
						{
							int i = 0;
							for (Object image : imageValues.images)
							{
								((ImageValue) image).uploadResult = item.segments[i++];
							}
						}

						DetailedEntry entry = request.data;
						imageUploader.uploadImages(entry, ConnectionType.GOOGLE_SHEETS);

						// Row indexes count only the rows actually added, starting at 0.
						rowBuilder.addRow(rowIndex++, request);
					}
				}
			}
			else if (SendLoopState.hasUnsentRows())
			{
				int rowIndex = 0;

				request = connectionState.nextUnsentRequest(0L, false);

				while (request != null)
				{
					DetailedEntry entry = request.data;

					imageUploader.uploadImages(entry, ConnectionType.GOOGLE_SHEETS);
					rowBuilder.addRow(rowIndex++, request);

					// Each search starts after the last rowId, so rows come in increasing rowId
					// order; for example, after row 41 the search starts at 42. The collected rows
					// are then flagged for publishing.
					request = connectionState.nextUnsentRequest(entry.rowId + 1L, false);
				}

				/*
				 * Zeilen publizieren
				 */
				rowBuilder.publish = true;
			}

			/*
			 * Zeilen senden
			 */
			BatteryMonitor rowsResult = sheetsDispatcher.submit(rowBuilder);

			// The history update for sheet rows is made only when the web phase sent nothing, so
			// rows that were already reported are not counted twice. For example, 10 pending and 4
			// rows give pendingCount 6.
			if (rowsResult != null && rowsResult.isSuccess())
			{
				/*
				 * History-Update für die versendeten Zeilen
				 */
				if (historyState.items.isEmpty())
				{
					ArrayList<Long> rowIds = rowBuilder.rowIds;
					request = rowBuilder.request;

					historyState.pendingCount -= rowIds.size();
					historyState.target = historyState.resolveTarget(this.settings, request);
					historyState.response = request.getResult();

					for (long rowId : rowIds)
					{
						historyState.items.add(new TimedSegments(rowId, null));
					}

					notifyHistoryItem(historyState);
				}

				/*
				 * Feedback weiterleiten
				 */
				Feedback feedback = (Feedback) rowsResult.value;
				if (feedback != null)
				{
					notifyFeedback(feedback);
				}
			}
		}

		/*
		 * Verbleibende Datensätze ohne Ziel melden
		 */
		if (historyState.pendingCount > 0)
		{
			// Records that are still pending are reported only when no target was resolved, which
			// includes the case where nothing was sent in this step.
			if (historyState.target == RequestTarget.NO_TARGET)
				notifyHistoryItem(historyState);
		}

		return result;
	}

	public BatteryMonitor processRequest(final BaseRequest request) throws InterruptedException, DatabaseException
	{
		/*
		 * Anfrage senden
		 */
		BatteryMonitor result = sendRequest(request);

		/*
		 * Automatische Wiederholung bei veraltetem Public Key
		 */
		while (request.getResult() != null)
		{
			// Resends after a reset for as long as each reply is ERROR with E_PublicKeyOutdated; a
			// request without a result, such as after a timeout, ends the loop.
			AddInResponse response = request.getResult();
			if (response.type == ResponseType.ERROR && response.code == ResponseCode.E_PublicKeyOutdated)
			{
				request.reset();
				result = sendRequest(request);
			}

			else
				break;
		}

		/*
		 * Fehlerbehandlung
		 */
		switch (result.status)
		{
			// Only SEND_ERROR increases the network error count; SUCCESS re-enables the network
			// state.
			case SEND_ERROR:
				hub.networkState.recordError();
				break;

			case SUCCESS:
				hub.networkState.enable();
				break;

			case RESPONSE_ERROR:

				// On a response timeout the error count is zeroed and offline connections are
				// included, under the same lock that onDeviceInfoChanged uses.
				synchronized (hub.networkState)
				{
					hub.networkState.errorCount = 0;
					ConnectionManager.getInstance().connectionRegistry.includeOffline = true;
					hub.networkState.updateState();
				}
				break;

			case NO_CONNECTION:
			default:
				break;
		}

		return result;
	}

	/*
	 * Senden
	 */

	public boolean sendRequestData(final BaseRequest request) throws InterruptedException, DatabaseException
	{
		// Returns false when the device has no connection or the write fails; sendRequest turns
		// this into SEND_ERROR.
		boolean sent = false;

		if (isInterrupted())
		{
			throw new InterruptedException();
		}

		// The reset must come before the write: a reply may arrive before await is reached, and
		// resetting afterwards would lose it.
		responseWaiter.reset();

		String message = request.buildMessage();
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);

		// Writes under device.lock, the same lock stopDevice holds while stopping the connection,
		// so a write and a stop do not overlap.
		synchronized (device.lock)
		{
			Device ioDevice = device.connection;
			if (ioDevice != null)
			{
				try
				{
					ioDevice.writeData(bytes);
					sent = true;
				}
				catch (DeviceException e)
				{
					StdIODevice.LOG.error("StdIODevice.sendWait(): ERR=%s", e.getMessage());
					// A failed write puts the device into ERROR with WRITE_FAILED and the
					// exception's code.
					device.updateState(DeviceState.ERROR, StdIOError.WRITE_FAILED, ErrorDetail.fromCode(e.code));
				}
			}
		}

		return sent;
	}

	/*
	 * Callbacks
	 */

	public void onDataReceived(final byte[] data)
	{
		// Parses one incoming UTF-8 message. Failures are passed to callback.onStdIoHistoryError
		// instead of being thrown.
		LOG.debug("StdIOThread.onStdIODeviceDataReceived()", new String(data, StandardCharsets.UTF_8));
		try
		{
			String message = new String(data, StandardCharsets.UTF_8);
			AddinJsonParser parser = new AddinJsonParser(message);
			AddInResponse result = null;
			ArrayList connections = null;

			switch (parser.type)
			{
				case ERROR:
				case INFO:
					/*
					 * Geparste Nachricht als Response zu aktueller Anfrage initialisieren
					 */
					BaseRequest request = getCurrentRequest();
					if (request != null)
					{
						// A reply is attached only while a request is in flight, and it is typed
						// by that request's type before the waiting sender is released.
						result = AddInResponse.fromResponse(parser, RequestType.fromOrdinal(request.getType()));
						request.setResult(result);

						/*
						 * Request-Thread deblockieren
						 */
						responseWaiter.signal();
					}

					/*
					 * Parameter der aktuellen Cloud-Connectoren
					 */
					connections = (result != null) ? result.connections : parser.parseAddins();
					// Connections come from the parsed reply when one was attached, and are
					// otherwise parsed directly from the message.
					if (!connections.isEmpty())
					{
						hub.connectionManager.connectionRegistry.updateConnections(connections);
					}

					connectionState.onConnectionsReceived();

					if (result != null && result.isSuccess())
					{
						// A successful reply invalidates the registry's connections.
						ConnectionManager.getInstance().connectionRegistry.invalidateConnections();
					}
					break;

				case FEEDBACK:
					/*
					 * Geparste Feedback-Nachricht
					 */
					Feedback feedback = Feedback.fromMessage(parser);
					// Form-query feedback is not stored but is still dispatched.
					if (!feedback.isFormQuery())
					{
						feedback.saveToDatabase();
					}

					notifyFeedback(feedback);
					break;

				case CONNECTIONCHANGE:
					connections = parser.parseAddins();
					if (!connections.isEmpty())
					{
						hub.connectionManager.connectionRegistry.updateConnections(connections);
					}

					/*
					 * Auf ausstehende Anfragen prüfen
					 */
					boolean requestsWaiting = hub.requestQueue.hasRequests();
					ConnectionManager manager = hub.connectionManager;
					// Uses the same test as step(): pending rows count only while at least one web
					// or online sheet connection exists.
					boolean pendingEntries = hub.dbManager.getCount(settings.includeLocked) > 0
							&& !(manager.connectionRegistry.getConnections().isEmpty() && manager.sheetsManager.getOnlineConnections().isEmpty());

					/*
					 * Request-Thread aufwecken
					 */
					if (requestsWaiting || pendingEntries)
					{
						sleeper.signal();
					}
					break;

				default:
					LOG.error("Internal Error: Invalid or unhandled message type.");
					break;
			}

			// Network state is refreshed after every ERROR, INFO or CONNECTIONCHANGE message,
			// since connections were parsed for each of them.
			if (connections != null)
			{
				hub.networkState.refresh();
			}
		}
		catch (HistoryException e)
		{
			callback.onStdIoHistoryError(e.error);
		}
		catch (JSONException | ResponseException e)
		{
			callback.onStdIoHistoryError(new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.MESSAGE_PARSER_EXCEPTION, e));
		}
		catch (SQLException e)
		{
			callback.onStdIoHistoryError(new HistoryError(HistoryStatus.INTERNAL_ERROR, HistoryErrorCause.SQL_EXCEPTION, e));
		}
	}

	/**
	 * On a transition out of ERROR, the error count is increased and wraps back to 1 once it
	 * exceeds maxErrors; for example, with maxErrors 3, a count of 3 becomes 4, which exceeds 3
	 * and resets to 1. Offline connections are included only while the device is started and
	 * ready.
	 */
	public void onDeviceInfoChanged(final StdIOState info)
	{
		LOG.debug("StdIOThread.onStdIODeviceInfoChanged(): %s", info);

		synchronized (hub.networkState)
		{
			if (info.previousStatus == DeviceState.ERROR && ++hub.networkState.errorCount > hub.networkState.maxErrors)
			{
				hub.networkState.errorCount = 1;
			}
			hub.networkState.lastStatus = info;
			ConnectionManager.getInstance().connectionRegistry.includeOffline = info.isStartedAndReady();
			hub.networkState.updateState();
		}

		// A device error cancels both waits, so step() and a pending sendRequest stop blocking.
		if (info.previousStatus == DeviceState.ERROR)
		{
			/*
			 * Wartende Threads bei Gerätefehler aufwecken
			 */
			sleeper.cancel();
			responseWaiter.cancel();
		}
	}

	/*
	 * Mutatoren
	 */

	public synchronized BaseRequest getCurrentRequest()
	{
		return currentRequest;
	}

	public synchronized void setCurrentRequest(final BaseRequest request)
	{
		currentRequest = request;
	}

	/*
	 * Konfiguration
	 */

	public synchronized void cancel()
	{
		/*
		 * Thread wird gestoppt
		 */
		this.stopRequested = true;
		// Besides setting the stop flag, this cancels the device's start signal and the sleeper so
		// that waits on them end early.
		this.device.startSignal.cancel();
		sleeper.cancel();
	}

	public synchronized boolean isCancelled()
	{
		return stopRequested;
	}

	@Override
	public synchronized void start()
	{
		// Only INIT moves to STARTED; from any other state the thread is started without a state
		// change.
		if (currentState() == DeviceLifecycle.INIT)
		{
			setState(DeviceLifecycle.STARTED);
		}

		super.start();
	}

	public synchronized void shutdown()
	{
		// Shutdown has two stages. A thread still in INIT, STARTED or STOPPING moves to
		// DESTROYING, which makes isActive throw. A STOPPED thread moves to DESTROYED and notifies
		// the callback. DESTROYING and DESTROYED are left unchanged.
		if (currentState() == DeviceLifecycle.INIT || currentState() == DeviceLifecycle.STARTED || //
				currentState() == DeviceLifecycle.STOPPING)
		{
			setState(DeviceLifecycle.DESTROYING);
			sleeper.cancel();
			device.startSignal.cancel();
		}

		else if (currentState() == DeviceLifecycle.STOPPED)
		{
			setState(DeviceLifecycle.DESTROYED);

			if (callback != null)
			{
				callback.onStdIOThreadDestroyed();
			}
		}
	}

	public synchronized void setState(final DeviceLifecycle value)
	{
		state = value;
	}

	public synchronized DeviceLifecycle currentState()
	{
		return state;
	}

	public synchronized boolean isActive() throws InterruptedException
	{
		// DESTROYING or an interrupt ends the loop with InterruptedException; STOPPING only clears
		// running, so step() returns DONE.
		if (state == DeviceLifecycle.DESTROYING || isInterrupted())
		{
			running = false;
			throw new InterruptedException();
		}

		if (state == DeviceLifecycle.STOPPING)
		{
			this.running = false;
		}

		return running;
	}

	/*
	 * Gerät starten/stoppen
	 */

	public void startDevice() throws InterruptedException
	{
		boolean started;
		boolean autoStart = false;

		// Synchronized access
		synchronized (device.state)
		{
			// The device status is read under the device.state lock; only STOPPED or ERROR
			// triggers a start.
			autoStart = device.state.status == DeviceState.STOPPED || device.state.status == DeviceState.ERROR;
		}

		if (autoStart)
		{
			LOG.debug("StdIOThread.startDevice()");
			// A failed start is only logged; the next step sees the device not started and takes
			// the error back-off path.
			started = device.startAndWait(settings.deviceSettings);

			if (!started)
			{
				LOG.debug("StdIOThread.startDevice(): failed");
			}
		}
	}

	public void stopDevice() throws InterruptedException
	{
		if (device.isRunning())
		{
			LOG.debug("StdIOThread.stopDevice()");

			try
			{
				// The stop signal is reset before stopping, so an earlier signal cannot satisfy
				// the 5000 ms wait below.
				device.stopSignal.reset();

				synchronized (device.lock)
				{
					Device ioDevice = device.connection;
					if (ioDevice != null)
					{
						ioDevice.stop();
					}
				}

				synchronized (device.state)
				{
					// The client list is cleared under the state lock, so hasClients reports none
					// after the stop.
					device.state.clients.clear();
				}

				StdIODevice.LOG.debug("StdIODevice.stopWait()");
				if (device.stopSignal.await(5000L))
				{
					StdIODevice.LOG.debug("StdIODevice.stopWait(): OK");
				}
				else
				{
					StdIODevice.LOG.debug("StdIODevice.stopWait(): timeout");
				}
			}
			catch (NotStartedException e)
			{
				// A device that was not started only causes a warning.
				StdIODevice.LOG.warn("StdIODevice.stopWait(): WARNING=device not started");
			}
		}
	}
}
