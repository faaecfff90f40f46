/*
 * Runs a camera barcode-scan screen that hands one decoded result back to the activity that
 * started it. onCreate resolves the scan settings from the launching intent's "PARAMETERS" bundle,
 * from stored preferences or from saved state, and locks the orientation. onResume builds a fresh
 * CameraManager; once the preview surface exists, initCamera opens the driver and initHandler
 * starts the CaptureActivityHandler. Decodes arrive in handleDecode, which marks the result points
 * and returns a ScanResult with RESULT_OK. onPause tears down the handler and camera, so
 * hasSurface, cameraManager and captureHandler are state shared across these lifecycle calls.
 */
package com.milerio.android.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.scan5.CaptureCallbacks;

import camera.CameraManager;

import capture.ActivityFinisher;
import capture.AmbientLightManager;
import capture.CaptureActivityHandler;
import capture.DecodeFormats;

import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.bluescanner.office.R;

import app.device.TaggedLogger;

import com.milerio.android.scanwrapper.StopScanTransmitter;

import app.scan.datawedge.IconLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.HashMap;

import app.util.PermissionUtils;

import app.scan.ReadMode;

import reporting.ErrorReporter;

import app.scan3.ScanData;
import app.scan3.ScanImage;
import app.scan3.ScanResult;
import app.scan3.ScanResultData;
import app.scan3.ScanResultDataType;
import app.scan3.ScanResultType;

import app.scan.config.ScanParameters;

import timer.InactivityTimer;

import torch.TorchToggleListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class CaptureActivityV2 extends AppCompatActivity implements CaptureCallbacks, SurfaceHolder.Callback {
   public static final int DEFAULT_FLAG = 0;

   public AmbientLightManager ambientLightManager;
   public InactivityTimer inactivityTimer;
   public CaptureActivityHandler captureHandler;
   /**
    * Set by surfaceCreated and cleared by surfaceDestroyed; onResume and switchCamera open the
    * camera only while it is true.
    */
   public boolean hasSurface;
   public ScanParameters settings;
   public ViewfinderView viewfinderView;
   /**
    * Starts from settings.frontLight or saved state; when true, initHandler turns the torch on and
    * initCamera shows the flashlight-off drawable.
    */
   public boolean torchEnabled;
   public TextView statusView;
   public View resultView;
   /**
    * Resolved once in onCreate and kept across recreation through onSaveInstanceState; every new
    * CameraManager is built with it.
    */
   public boolean landscape;
   public CameraManager cameraManager;
   /**
    * Kept from surfaceCreated so switchCamera can reopen the camera on the same surface; null
    * after surfaceDestroyed.
    */
   public SurfaceHolder surfaceHolder;
   /**
    * Set by handleDecode and cleared by resetStatusView; onKeyDown uses it to choose between
    * leaving and restarting the preview on Back.
    */
   public Result lastResult;

   public CaptureActivityV2() {
      this.surfaceHolder = null;
      this.landscape = false;
   }

   /**
    * Scales both points by n, so (10, 20) to (30, 5) with n = 2 becomes a line from (20, 40) to
    * (60, 10); if either point is null, nothing is drawn.
    */
   public static void drawScaledLine(final Canvas canvas, final Paint paint, final ResultPoint resultPoint, final ResultPoint resultPoint2, final float n) {
      if (resultPoint != null && resultPoint2 != null) {
         canvas.drawLine(n * resultPoint.getX(), n * resultPoint.getY(), n * resultPoint2.getX(), n * resultPoint2.getY(), paint);
      }
   }

   /**
    * Creates the decode handler only when none exists, which holds after onResume, onPause or
    * switchCamera has nulled it; settings and cameraManager must already be set. The settings'
    * profile name is passed as its own argument next to the formats and read mode, with an empty
    * hint map.
    */
   public final void initHandler() {
      if (this.captureHandler == null) {
         final ScanParameters settings = this.settings;
         final String profileName = settings.profileName;
         this.captureHandler = new CaptureActivityHandler(this, settings.formats, new HashMap<>(), profileName, settings.readMode, this.cameraManager);
      }
      // Torch failures are logged and reported, but the scan carries on without the torch.
      if (this.torchEnabled) {
         try {
            this.cameraManager.enableTorch();
         }
         catch (IOException | RuntimeException ex) {
            Log.e("CaptureActivityV2", "Failed to start torch", ex);
            ErrorReporter.getInstance().report(ex);
         }
      }
   }

   /**
    * Returns the screen to its scanning state and forgets the last result; called on every resume
    * and when Back dismisses a shown result.
    */
   public final void resetStatusView() {
      this.resultView.setVisibility(View.GONE);
      this.statusView.setText(R.string.msg_default_status);
      this.statusView.setVisibility(View.VISIBLE);
      this.viewfinderView.setVisibility(View.VISIBLE);
      this.lastResult = null;
   }

   /**
    * The message depends on the camera permission: without it the user is told permissions are
    * missing, otherwise a camera failure is reported. Both the OK button and cancelling finish the
    * activity through ActivityFinisher.
    */
   public final void showCameraError() {
      final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(this);
      alertDialog$Builder.setTitle(TaggedLogger.getInstance().tag);
      if (!PermissionUtils.hasPermissions(this, new String[] { "android.permission.CAMERA" })) {
         alertDialog$Builder.setMessage(this.getString(R.string.commons_toast_no_camera_permissions));
      }
      else {
         alertDialog$Builder.setMessage(this.getString(R.string.msg_camera_framework_bug));
      }
      alertDialog$Builder.setPositiveButton(R.string.button_ok, new ActivityFinisher(this));
      alertDialog$Builder.setOnCancelListener(new ActivityFinisher(this));
      alertDialog$Builder.show();
   }

   @Override
   public final void drawViewfinder() {
      this.viewfinderView.drawViewfinder();
   }

   @Override
   public final Activity getActivity() {
      return this;
   }

   @Override
   public final CameraManager getCameraManager() {
      return this.cameraManager;
   }

   @Override
   public final Handler getHandler() {
      return this.captureHandler;
   }

   @Override
   public final ViewfinderView getViewfinderView() {
      return this.viewfinderView;
   }

   @Override
   public final void handleDecode(final Result result, final Bitmap bitmap, final float scaleFactor) {
      // Each decode restarts the inactivity timer and notifies the light manager before the result
      // is drawn and returned.
      this.inactivityTimer.onActivity();
      this.lastResult = result;
      Log.i("CaptureActivityV2", "barcode format: " + result.getBarcodeFormat());
      this.ambientLightManager.onResult();
      final ResultPoint[] points = result.getResultPoints();
      final BarcodeFormat format = result.getBarcodeFormat();
      // Marks are drawn directly onto the passed bitmap, the same object later shown by the
      // viewfinder and packed into ScanImage.
      if (bitmap != null && points != null && points.length > 0) {
         final Resources resources = this.getResources();
         final Canvas canvas = new Canvas(bitmap);
         final Paint paint = new Paint();
         paint.setColor(ResourcesCompat.getColor(resources, android.R.color.white, null));
         paint.setStrokeWidth(3.0F);
         paint.setStyle(Paint.Style.STROKE);
         // A white frame inset by 2 px, so a 100 x 50 bitmap gets the rectangle (2, 2) to (98,
         // 48).
         canvas.drawRect(new Rect(2, 2, bitmap.getWidth() - 2, bitmap.getHeight() - 2), paint);
         paint.setColor(ResourcesCompat.getColor(resources, R.color.result_points, null));
         if (points.length == 2) {
            paint.setStrokeWidth(4.0F);
            drawScaledLine(canvas, paint, points[0], points[1], scaleFactor);
         }
         else if (points.length == 4 && (format == BarcodeFormat.UPC_A || format == BarcodeFormat.EAN_13)) {
            // UPC-A and EAN-13 report two point pairs, one per half of the code
            drawScaledLine(canvas, paint, points[0], points[1], scaleFactor);
            drawScaledLine(canvas, paint, points[2], points[3], scaleFactor);
         }
         else {
            // Any other count, such as three points or four points of another format, is drawn as
            // thick dots scaled like the lines.
            paint.setStrokeWidth(10.0F);
            for (final ResultPoint point : points) {
               if (point != null) {
                  canvas.drawPoint(point.getX() * scaleFactor, point.getY() * scaleFactor, paint);
               }
            }
         }
      }
      // The viewfinder keeps the marked bitmap as its result image and is invalidated so it
      // redraws with it.
      final ViewfinderView viewfinderView = this.viewfinderView;
      viewfinderView.resultBitmap = bitmap;
      viewfinderView.invalidate();
      this.viewfinderView.setVisibility(View.VISIBLE);
      // The enum name is built from the ZXing format name: QR_CODE gives BARCODE_QR_CODE, while
      // PDF_417 is mapped to BARCODE_PDF417. valueOf throws if no constant of that name exists.
      final ScanResultDataType dataType = ScanResultDataType.valueOf(format == BarcodeFormat.PDF_417 ? "BARCODE_PDF417" : "BARCODE_" + format.toString());
      final String text = result.getText();
      ScanResultData scanData;
      // Three format ordinals get character-set handling; every other format keeps the decoded
      // text unchanged.
      switch (format.ordinal()) {
         case 0:
         case 5:
         case 10: {
            // The profile name from the settings serves as the character-set name here; an empty
            // or null one skips the re-decoding.
            final String characterSet = this.settings.profileName;
            if (!TextUtils.isEmpty(characterSet)) {
               try {
                  // reinterpret each char as a raw byte and decode with the configured character set
                  final int length = text.length();
                  final char[] chars = new char[length];
                  text.getChars(0, length, chars, 0);
                  final byte[] bytes = new byte[length];
                  // The cast keeps only the low 8 bits: the char 0xE9 becomes the byte 0xE9, while
                  // 0x20AC would lose its high byte.
                  for (int i = 0; i < length; i++) {
                     bytes[i] = (byte)chars[i];
                  }
                  scanData = new ScanResultData(dataType, new String(bytes, characterSet), characterSet);
               }
               catch (UnsupportedEncodingException ex) {
                  scanData = new ScanResultData(dataType, text);
               }
            }
            else {
               scanData = new ScanResultData(dataType, text);
            }
            break;
         }
         default: {
            scanData = new ScanResultData(dataType, text);
            break;
         }
      }
      final ScanParameters settings = this.settings;
      // The settings' prefix and suffix travel with the data; without a bitmap, no image is
      // attached.
      final ScanResult scanResult = new ScanResult(ScanResultType.BARCODE, new ScanData(scanData, settings.dataPrefix, settings.dataSuffix), bitmap != null ? new ScanImage(bitmap) : null);
      final Intent intent = new Intent();
      intent.putExtra("SCAN_RESULT", scanResult);
      // The caller reads the result under "SCAN_RESULT".
      this.setResult(RESULT_OK, intent);
      // Finishing right after setResult ends the capture on the first decode.
      this.finish();
   }

   /**
    * Must run after onResume has created cameraManager and while a surface exists. The torch
    * check, button setup and handler start all follow openDriver, so a failed open skips every one
    * of them.
    */
   public final void initCamera(final SurfaceHolder surfaceHolder) {
      try {
         this.cameraManager.openDriver(surfaceHolder);
         final boolean torchSupported = this.cameraManager.isTorchSupported();
         final ImageView imageView = (ImageView)this.findViewById(R.id.btnSwitchTorchState);
         // The button is disabled and tinted gray when the camera reports no torch.
         imageView.setEnabled(torchSupported);
         int tint;
         if (torchSupported) {
            // Opaque white leaves the icon untinted; gray marks an unavailable torch.
            tint = Color.WHITE;
         }
         else {
            tint = Color.GRAY;
         }
         imageView.setColorFilter(tint);
         Drawable drawable;
         // With the torch enabled the flashlight-off drawable is shown, otherwise the
         // flashlight-on one.
         if (this.torchEnabled) {
            drawable = IconLoader.loadDrawable(this, R.drawable.zxing_flashlight_off);
         }
         else {
            drawable = IconLoader.loadDrawable(this, R.drawable.zxing_flashlight_on);
         }
         imageView.setImageDrawable(drawable);
         this.initHandler();
      }
      catch (IOException ex) {
         // A failure shows the error dialog, whose dismissal finishes the activity, and records
         // error -1 on the camera manager.
         Log.w("CaptureActivityV2", (Throwable)ex);
         this.showCameraError();
         this.cameraManager.setError(-1);
      }
      catch (RuntimeException ex2) {
         Log.w("CaptureActivityV2", "Unexpected error initializing camera", (Throwable)ex2);
         this.showCameraError();
         this.cameraManager.setError(-1);
      }
   }

   @Override
   public final void onCreate(final Bundle bundle) {
      super.onCreate(bundle);
      // A fresh start reads settings from the intent, falling back to preferences; a recreation
      // instead restores the three values written by onSaveInstanceState.
      if (bundle == null) {
         final Intent intent = this.getIntent();
         if (intent != null) {
            final Bundle parameters = intent.getBundleExtra("PARAMETERS");
            if (parameters != null && parameters.containsKey("SETTINGS")) {
               this.settings = (ScanParameters)parameters.getParcelable("SETTINGS");
            }
         }
         if (this.settings == null) {
            this.settings = ScanParameters.fromPreferences(this);
         }
         // Null formats mean every format of the three DecodeFormats groups is enabled.
         if (this.settings.formats == null) {
            final EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            formats.addAll(DecodeFormats.STANDARD_FORMATS);
            formats.addAll(DecodeFormats.ADDITIONAL_FORMATS);
            formats.addAll(DecodeFormats.EXTRA_FORMATS);
            this.settings.formats = formats;
         }
         final ScanParameters settings = this.settings;
         this.torchEnabled = settings.frontLight;
         int orientation = settings.orientation;
         // 0 = landscape, 1 = portrait, anything else follows the current configuration
         if (orientation != 1 && orientation != 0) {
            // A landscape configuration resolves to landscape; any other value to portrait.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               orientation = 0;
            }
            else {
               orientation = 1;
            }
         }
         this.landscape = orientation == 0;
      }
      else {
         this.settings = (ScanParameters)bundle.getParcelable("settings");
         this.torchEnabled = bundle.getBoolean("torch");
         this.landscape = bundle.getBoolean("landscape");
      }
      final boolean landscape = this.landscape;
      // Example: landscape with the display at ROTATION_270 locks to reverse landscape, and
      // portrait at ROTATION_180 locks to reverse portrait; ROTATION_0 gives the plain orientation
      // in both cases.
      final int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
      // lock to the chosen orientation, keeping the device's current (possibly reversed) rotation
      this.setRequestedOrientation(landscape
              ? (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
              : (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
      // The screen stays on while the preview runs.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.setContentView(R.layout.activity_capture_v2);
      // hasSurface starts false, so the first onResume registers the surface callback instead of
      // opening the camera.
      this.hasSurface = false;
      this.inactivityTimer = new InactivityTimer(this);
      this.ambientLightManager = new AmbientLightManager(this);
      final ImageView torchButton = (ImageView)this.findViewById(R.id.btnSwitchTorchState);
      torchButton.setOnClickListener(new TorchToggleListener(this, torchButton));
      final View changeCameraButton = this.findViewById(R.id.btnChangeCamera);
      changeCameraButton.setOnClickListener(v -> this.switchCamera());
      // Switching is disabled when the device reports one camera or none.
      if (Camera.getNumberOfCameras() <= 1) {
         changeCameraButton.setEnabled(false);
      }
      // A stop request of the scan wrapper ends the capture without a result.
      StopScanTransmitter.Receiver.register(this, this::finish);
   }

   /** Opens the next camera of the device: the capture restarts on it. */
   public final void switchCamera() {
      // The handler is stopped and the driver closed before switching cameras; the new camera is
      // opened here only while a surface is available.
      if (this.captureHandler != null) {
         this.captureHandler.quitSynchronously();
         this.captureHandler = null;
      }
      this.cameraManager.closeDriver();
      this.cameraManager.switchCamera();
      if (this.hasSurface) {
         this.initCamera(this.surfaceHolder);
      }
   }

   @Override
   public final void onDestroy() {
      // Only the inactivity timer is shut down here; the handler and camera driver are released in
      // onPause.
      this.inactivityTimer.shutdown();
      super.onDestroy();
   }

   @Override
   public final boolean onKeyDown(final int n, final KeyEvent keyEvent) {
      // Camera and focus keys are consumed without any action. Back with no result sets RESULT_OK
      // without data, finishes, and still passes the key to the superclass. Back after a result
      // restarts the preview with no delay, resets the status view and consumes the key. Every key
      // that is not consumed goes to the superclass.
      final boolean b = true;
      boolean b2 = false;
      boolean b3 = false;
      Label_0105: {
         switch (n) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS: {
               b3 = b;
               break;
            }
            default: {
               b3 = false;
               break;
            }
            case KeyEvent.KEYCODE_BACK: {
               this.setResult(RESULT_OK);
               if (this.lastResult == null) {
                  this.finish();
                  b2 = false;
                  break Label_0105;
               }
               if (this.captureHandler != null) {
                  this.captureHandler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, 0L);
               }
               this.resetStatusView();
               b3 = b;
               break;
            }
         }
         b2 = b3;
      }
      if (!b2) {
         return super.onKeyDown(n, keyEvent);
      }
      return b2;
   }

   @Override
   public final void onPause() {
      // Teardown runs in order: handler, timer, light manager, then the camera driver.
      if (this.captureHandler != null) {
         this.captureHandler.quitSynchronously();
         this.captureHandler = null;
      }
      this.inactivityTimer.cancel();
      this.ambientLightManager.stop();
      this.cameraManager.closeDriver();
      // Without a surface, the callback added in onResume is removed so that a later
      // surfaceCreated cannot open the camera while paused.
      if (!this.hasSurface) {
         ((SurfaceView)this.findViewById(R.id.preview_view)).getHolder().removeCallback(this);
      }
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
      // A new CameraManager is built on every resume with the resolved orientation, because
      // onPause closed the previous driver; the viewfinder is pointed at the new one.
      this.cameraManager = new CameraManager(this.getApplication(), this.landscape);
      synchronized (this.cameraManager) {
         this.cameraManager.previewing = false;
      }
      (this.viewfinderView = (ViewfinderView)this.findViewById(R.id.viewfinder_view)).setCameraManager(this.cameraManager);
      this.resultView = this.findViewById(R.id.result_view);
      this.statusView = (TextView)this.findViewById(R.id.status_view);
      this.captureHandler = null;
      this.lastResult = null;
      this.resetStatusView();
      final SurfaceHolder holder = ((SurfaceView)this.findViewById(R.id.preview_view)).getHolder();
      // With a surface still alive, the camera opens at once; otherwise surfaceCreated opens it
      // once the surface exists.
      if (this.hasSurface) {
         this.initCamera(holder);
      }
      else {
         holder.addCallback(this);
      }
      this.ambientLightManager.start();
      this.inactivityTimer.start();
   }

   @Override
   public final void onSaveInstanceState(final Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // These keys are the ones onCreate reads back when it receives a non-null bundle.
      bundle.putParcelable("settings", this.settings);
      bundle.putBoolean("torch", this.torchEnabled);
      bundle.putBoolean("landscape", this.landscape);
   }

   @Override
   public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int n2, final int n3) {
   }

   @Override
   public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
      // A null holder is only logged; the camera is still opened with it.
      if (surfaceHolder == null) {
         Log.e("CaptureActivityV2", "*** WARNING *** surfaceCreated() gave us a null surface!");
      }
      // The hasSurface check keeps a repeated callback from opening the camera twice.
      if (!this.hasSurface) {
         this.hasSurface = true;
         this.surfaceHolder = surfaceHolder;
         this.initCamera(surfaceHolder);
      }
   }

   @Override
   public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
      // Clearing the flag makes onPause remove the callback and stops switchCamera from reopening
      // the camera on a surface that no longer exists.
      this.hasSurface = false;
      this.surfaceHolder = null;
   }
}
