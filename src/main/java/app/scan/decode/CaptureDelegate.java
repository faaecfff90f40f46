/*
 * Runs the camera preview and decoding lifecycle for a capture activity. resume reads preferences,
 * builds the camera manager and the viewfinder, then calls initCamera either directly or once
 * surfaceCreated fires. initCamera opens the camera on the surface and creates a DecodeHandler
 * through createDecoder. pause stops that handler, drops it and resets orientation. resume must
 * run before initCamera or restartDecoding, because both use the cameraManager and viewfinder that
 * resume sets.
 */
package app.scan.decode;

import android.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.bluescanner.office.R;
import com.milerio.zxing.client.android.activity.CaptureExampleActivity;
import com.milerio.zxing.client.android.activity.CaptureSkeletonActivity;

import timer.InactivityTimer;

import java.util.ArrayList;
import java.util.EnumMap;

import nd.DecodeHintType;
import nd.MultiFormatReader;

import app.util.PermissionUtils;

import sd.FinishListener;
import sd.ViewfinderResultPointCallback;

import ud.f_2;

import app.scan5.ZxingPreferences;

import app.scanner2.ZxingPreferenceFilter;

public final class CaptureDelegate implements SurfaceHolder.Callback
{
	// --- public methods ---

	public final void restartDecoding()
	{
		// Does nothing when no decoder exists, that is, before initCamera or after pause.
		if (this.decoder != null)
		{
			this.decodingActive = true;

			var h = this.decoder;
			// Only a handler that is not RUNNING gets message 0, the start message, which
			// handleMessage accepts in any state. An already running handler is not started twice.
			if (h.state != DecodeState.RUNNING)
			{
				h.state = DecodeState.RUNNING;
				h.sendEmptyMessageDelayed(0, 0L);
			}

			// Shows the viewfinder again and hides the result and status views of the previous
			// scan.
			this.viewfinder.setVisibility(View.VISIBLE);
			var a = (CaptureExampleActivity)this.captureActivity;
			a.resultView.setVisibility(View.GONE);
			a.statusView.setVisibility(View.GONE);
		}
	}

	public final void resume()
	{
		this.running = true;

		// An orientation of 0 means unresolved, so it is taken from the current configuration. The
		// comparison with 2 matches Configuration.ORIENTATION_LANDSCAPE.
		int display = this.orientation;
		if (display == 0)
			display = this.hostActivity.getResources().getConfiguration().orientation;
		this.orientation = display;

		var app = this.hostActivity.getApplication();
		this.cameraManager = new f_2(app, display == 2);

		// Initialize ViewFinder
		var customCaptureActivity = (CaptureExampleActivity)this.captureActivity;
		this.viewfinder = customCaptureActivity.getViewfinderView();
		this.viewfinder.setCameraManager(this.cameraManager);
		this.viewfinder.setVisibility(View.VISIBLE);
		// Any old handler is dropped here. initCamera builds a new one from the preferences read
		// below.
		this.decoder = null;

		this.preferences = ZxingPreferences.getInstance(this.hostActivity);
		// The charset and formats are cached in fields that createDecoder later reads to build its
		// hints.
		this.characterSet = this.preferences.getCharset();
		this.formats = this.preferences.getBarcodeFormats();

		var prefs = customCaptureActivity.getSurfaceView();
		var surfaceHolder = prefs.getHolder();
		if (this.hasSurface)
		{
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			this.initCamera(surfaceHolder);
		}
		else
		{
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		this.inactivityTimer.onResume();
	}

	public final void pause()
	{
		this.running = false;

		if (this.decoder != null)
		{
			this.decodingActive = false;

			var h = this.decoder;
			// The camera manager is signalled only when the handler is still waiting or running. A
			// handler that is DONE or already STOPPED is left as it is.
			if ((h.state != DecodeState.STOPPED) && (h.state != DecodeState.DONE))
			{
				h.state = DecodeState.STOPPED;
				h.cameraManager.p();
			}

			this.viewfinder.setVisibility(View.GONE);
		}
		// Clearing the decoder even when it is already null means initCamera always builds a fresh
		// handler after the next resume.
		this.decoder = null;

		this.inactivityTimer.onPause();
		this.cameraManager.b();

		// The callback is removed only while no surface exists. That covers the case where resume
		// registered it and surfaceCreated has not run yet.
		if (!this.hasSurface)
		{
			final var prefs = ((CaptureExampleActivity)this.captureActivity).getSurfaceView();
			var surfaceHolder = prefs.getHolder();
			surfaceHolder.removeCallback(this);
		}
		// Resetting to 0 makes the next resume read the display orientation again.
		this.orientation = 0;
	}

	public final void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			// Any Throwable from opening the camera or creating the decoder leads to an error
			// dialog. The message depends on whether the CAMERA permission is granted, and both OK
			// and cancel finish the host activity.
			this.cameraManager.i(surfaceHolder);

			if (this.decoder == null)
			{
				// An existing handler is reused, so calling initCamera again does not replace the
				// decode loop.
				this.decoder = this.createDecoder();
			}
		}
		catch (Throwable e)
		{
			Log.e("CaptureSkeletonDelegate", "Error while initializing the camera", e);

			// Fehlerdialog anzeigen, der die Activity beendet
			AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
			builder.setTitle(this.hostActivity.getString(R.string.app_name));
			if (!PermissionUtils.hasPermissions(this.hostActivity, new String[] { "android.permission.CAMERA" }))
			{
				builder.setMessage(this.hostActivity.getString(R.string.commons_toast_no_camera_permissions));
			}
			else
			{
				builder.setMessage(this.hostActivity.getString(R.string.msg_camera_framework_bug));
			}
			builder.setPositiveButton(R.string.button_ok, new FinishListener(this.hostActivity));
			builder.setOnCancelListener(new FinishListener(this.hostActivity));
			builder.show();
		}
	}

	public final DecodeHandler createDecoder()
	{
		EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

		// Null or empty cached formats fall back to a fresh read from the preferences.
		if (this.formats == null || this.formats.isEmpty())
		{
			formats = this.preferences.getBarcodeFormats();
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, this.formats);

		// clear
		hints.remove(DecodeHintType.ASSUME_GS1);

		// When the include-symbology-ID preference is on, the OTHER hint is added with a null
		// value. EnumMap accepts null values.
		if (this.preferences.prefStore.getBoolean(R.bool.ZXING_INCLUDE_SYMBOLOGY_ID, ZxingPreferenceFilter.INCLUDE_SYMBOLOGY_ID_KEY))
		{
			hints.put(DecodeHintType.OTHER, null);
		}
		if (this.characterSet != null)
		{
			hints.put(DecodeHintType.CHARACTER_SET, this.characterSet);
		}

		final var activity = (CaptureExampleActivity)this.captureActivity;
		var viewfinder = activity.getViewfinderView();
		// Set up ViewFinderView as custom
		ViewfinderResultPointCallback result_point = new ViewfinderResultPointCallback(viewfinder);
		// The callback passes candidate result points to the viewfinder so it can draw them.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, result_point);

		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		final var prevCamera = this.cameraManager;

		var handler = new DecodeHandler();
		DecodeHandler.LOG.debug("new decoder instance");
		handler.decoder = reader;
		handler.cameraManager = prevCamera;
		handler.delegate = this;
		// A new handler starts in WAITING. It ignores every message except 0 until restartDecoding
		// sets it to RUNNING.
		handler.state = DecodeState.WAITING;
		handler.consecutiveFailures = 0;
		prevCamera.n();
		return handler;
	}

	/*
	 * #		SurfaceHolder.Callback			#
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// do nothing
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		// The guard makes the camera initialize only once per surface, even if the callback fires
		// again.
		if (holder != null && !this.hasSurface)
		{
			this.hasSurface = true;
			this.initCamera(holder);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		this.hasSurface = false;
	}

	// +++ Fields +++
	public InactivityTimer inactivityTimer;
	public boolean decodingActive;
	public boolean running;

	// Handler that decodes the preview frames
	public DecodeHandler decoder;
	public f_2 cameraManager;

	// Customized viewFinder
	public ViewfinderView viewfinder;
	public CaptureSkeletonActivity captureActivity;
	// Beschreibt zu decodierende Barcode-Formate
	public ArrayList formats;
	// zu verwendender Zeichensatz
	public String characterSet;
	// Act as parent activity
	public CaptureSkeletonActivity hostActivity;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It picks the branch taken in resume and in
	 * pause.
	 */
	public boolean hasSurface;
	// Reference to the current preferences
	public ZxingPreferences preferences;

	// Display orientation, 0 until it is resolved in resume()
	public int orientation;
}
