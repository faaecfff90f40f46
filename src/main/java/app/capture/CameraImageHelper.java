package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import app.support.DbTableSchema;

import app.scan2.ScanKind;
import app.scan2.ScanViewEditFormFragment;

import app.util.ExtraKeyBuilder;
import app.util.ScanHostFragment;

import app.common.MultiHandler;

import app.launch.ResultLauncher;

import app.permission.PermissionRequest;
import app.permission.PermissionRequester;

import app.dispatch.ResponseCallback;

import app.scan4.Dispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Gets an image for the web form from the camera or a content picker, and registers a camera
 * permission request.
 */
public final class CameraImageHelper
{
	public static final String		CAMERA_IMAGE_FILE_KEY	= ExtraKeyBuilder.buildKey(
																	CameraImageHelper.class,
																	"CAMERA_IMAGE_FILE");

	public final FragmentActivity						activity;
	public final ScanViewEditFormFragment					fragment;
	public final PermissionRequester				permissionRequester;
	public final ResultLauncher		takePictureLauncher;
	public final ResultLauncher		getContentLauncher;
	public File									cameraImageFile;

	public CameraImageHelper(final FragmentActivity activity, final ScanViewEditFormFragment hostFragment,
			final ScanViewEditFormFragment fragment, final Bundle savedInstanceState)
	{
		super();

		this.activity = activity;
		this.fragment = fragment;
		if (savedInstanceState != null)
		{
			// Restores the camera output file from an earlier instance. It stays null on first
			// creation.
			this.cameraImageFile = (File) savedInstanceState.getSerializable(CAMERA_IMAGE_FILE_KEY);
		}

		takePictureLauncher = hostFragment.o(
				new ResponseCallback(8, this),
				new DbTableSchema(1));

		getContentLauncher = hostFragment.o(
				new Dispatcher(11, this),
				new DbTableSchema(5));

		final PermissionRequester permissionRequester = new PermissionRequester();
		final PermissionRequest permissionRequest =
				new PermissionRequest("android.permission.CAMERA");
		// The rationale text shown when the user must be told why the camera permission is needed.
		permissionRequest.rationaleResId = R.string.commons_permissions_rationale_camera;
		permissionRequester.addRequest(permissionRequest);
		permissionRequester.register(hostFragment, new MultiHandler(11, this));
		this.permissionRequester = permissionRequester;
	}

	/**
	 * Passes the chosen image to the web form as a JPEG data URL, rotated as stored in the image.
	 */
	public static void deliverImageResult(final CameraImageHelper helper, final Uri imageUri)
	{
		final ScanViewEditFormFragment fragment = helper.fragment;

		// A null URI, as sent on cancel, does nothing: no JavaScript is run.
		if (imageUri != null)
		{
			ScanViewEditFormFragment.LOG.info("onImageFileChooserResult(): %s",
					fragment.pickerAction != null ? fragment.pickerAction.text : "null");
			final Context appCtx = (Context) fragment.host.holder.context;
			// Only a pending action of kind IMAGE receives the result. Any other kind is ignored.
			if (fragment.pickerAction != null && fragment.pickerAction.kind == ScanKind.IMAGE)
			{
				ScanViewEditFormFragment.LOG.info("    imageUri = %s", imageUri.toString());
				try
				{
					final int rotation = ScanHostFragment.getImageRotation(appCtx, imageUri);
					final Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							appCtx.getContentResolver(), imageUri);
					Bitmap rotated = ScanHostFragment.adjustBitmap(bitmap, fragment.pickerAction.delay);

					// A rotation of 0 skips the extra bitmap copy. Filtering smooths the rotated
					// pixels.
					if (rotation != 0)
					{
						final Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
								rotated.getHeight(), matrix, true);
					}

					final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 86 out of 100. JPEG keeps no alpha channel.
					rotated.compress(compressFormat, 86, baos);

					// The result has the form "data:image/jpeg;base64,...". NO_WRAP keeps the
					// Base64 text on one line.
					final String dataUrl = "data:image/" + "jpeg" +
							";base64," + Base64.encodeToString(baos.toByteArray(),
									Base64.NO_WRAP);

					fragment.runJavaScript("_milerio_OnImageResult(%s, %s);",
							fragment.pickerAction.text, dataUrl);
				}
				catch (final Exception e)
				{
					ScanViewEditFormFragment.LOG.info("    error = %s", e.getMessage());
					ScanViewEditFormFragment.LOG
							.warn("Get bitmap from MediaStore failed");
				}
			}
		}
	}
}
