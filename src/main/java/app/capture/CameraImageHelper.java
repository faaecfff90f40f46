/*
 * Feeds a photo taken with the camera, or an image picked from content, into the scan web form.
 * The constructor restores the pending photo file, registers two result launchers on hostFragment
 * and binds a camera permission request answered by onCameraPermission, which starts the capture.
 * Both launcher callbacks end in deliverImageResult, which scales, rotates and JPEG-encodes the
 * image and passes it to fragment's script. cameraImageFile must be set before the permission
 * answer arrives, and it is cleared after each capture or denial.
 */
package app.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;


import app.scan2.ScanKind;
import app.scan2.ScanViewEditFormFragment;

import app.util.ExtraKeyBuilder;
import app.util.BitmapScaler;



import app.permissions.PermissionRequest;
import app.permissions.PermissionRequester;



import java.io.ByteArrayOutputStream;
import java.io.File;

public final class CameraImageHelper
{
	/**
	 * Bundle key under which the constructor reads back the pending cameraImageFile after the
	 * activity is recreated.
	 */
	public static final String		CAMERA_IMAGE_FILE_KEY	= ExtraKeyBuilder.buildKey(
																	CameraImageHelper.class,
																	"CAMERA_IMAGE_FILE");

	public final FragmentActivity						activity;
	public final ScanViewEditFormFragment					fragment;
	public final PermissionRequester				permissionRequester;
	public final ActivityResultLauncher<String>		takePictureLauncher;
	public final ActivityResultLauncher<Uri>		getContentLauncher;
	public File									cameraImageFile;

	public CameraImageHelper(final FragmentActivity activity, final ScanViewEditFormFragment hostFragment,
			final ScanViewEditFormFragment fragment, final Bundle savedInstanceState)
	{
		super();

		this.activity = activity;
		this.fragment = fragment;
		if (savedInstanceState != null)
		{
			this.cameraImageFile = (File) savedInstanceState.getSerializable(CAMERA_IMAGE_FILE_KEY);
		}

		// Choosing an image delivers its Uri; taking a photo writes cameraImageFile first.
		takePictureLauncher = hostFragment.registerForActivityResult(
				new ActivityResultContracts.GetContent(), uri -> deliverImageResult(this, uri));

		// TakePicture reports only a success flag, so the image is read back from cameraImageFile
		// as a file Uri. On failure, or with no file, null is delivered and ignored. Clearing the
		// file afterwards means each capture needs a new file.
		getContentLauncher = hostFragment.registerForActivityResult(
				new ActivityResultContracts.TakePicture(), taken -> {
					deliverImageResult(this, taken && cameraImageFile != null ? Uri.fromFile(cameraImageFile) : null);
					cameraImageFile = null;
				});

		final PermissionRequester permissionRequester = new PermissionRequester();
		final PermissionRequest permissionRequest =
				new PermissionRequest("android.permission.CAMERA");
		permissionRequest.rationaleId = R.string.commons_permissions_rationale_camera;
		permissionRequester.add(permissionRequest);
		// The request counts as granted only when no entry of the result map is FALSE, so an empty
		// map also counts as granted.
		permissionRequester.bind(hostFragment, granted -> onCameraPermission(!granted.containsValue(Boolean.FALSE)));
		this.permissionRequester = permissionRequester;
	}

	/**
	 * With the camera permission, takes a photo into cameraImageFile through the app's
	 * FileProvider ("<package name>.provider"); without, drops the pending file.
	 */
	public final void onCameraPermission(boolean granted)
	{
		if (granted && cameraImageFile != null)
		{
			// The camera app gets a FileProvider content Uri rather than the file path, under the
			// authority built from the package name.
			final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraImageFile);
			try
			{
				getContentLauncher.launch(uri);
			}
			catch (ActivityNotFoundException e)
			{
				// If no camera activity exists, only a toast is shown and cameraImageFile stays
				// set.
				Toast.makeText(activity, R.string.commons_toast_cannot_resolve_activity, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			cameraImageFile = null;
		}
	}

	/**
	 * Passes the chosen image to the web form as a JPEG data URL, rotated as stored in the image.
	 */
	public static void deliverImageResult(final CameraImageHelper helper, final Uri imageUri)
	{
		final ScanViewEditFormFragment fragment = helper.fragment;

		if (imageUri != null)
		{
			ScanViewEditFormFragment.LOG.info("onImageFileChooserResult(): %s",
					fragment.pickerAction != null ? fragment.pickerAction.text : "null");
			final Context appCtx = (Context) fragment.appConfig.prefs.context;
			if (fragment.pickerAction != null && fragment.pickerAction.kind == ScanKind.IMAGE)
			{
				ScanViewEditFormFragment.LOG.info("    imageUri = %s", imageUri.toString());
				try
				{
					// The orientation is read from the original image before decoding, because the
					// decoded bitmap does not carry it.
					final int rotation = BitmapScaler.getImageRotation(appCtx, imageUri);
					final Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							appCtx.getContentResolver(), imageUri);
					// Scaling comes before rotation, so the turn works on the smaller bitmap.
					Bitmap rotated = BitmapScaler.scale(bitmap, fragment.pickerAction.maxImageSize);

					if (rotation != 0)
					{
						final Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						// With filtering on, a 90 degree turn of an 800x600 bitmap gives 600x800.
						rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
								rotated.getHeight(), matrix, true);
					}

					final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					rotated.compress(compressFormat, 86, baos);

					// NO_WRAP keeps the Base64 text free of line breaks, so the data URL stays on
					// one line.
					final String dataUrl = "data:image/" + "jpeg" +
							";base64," + Base64.encodeToString(baos.toByteArray(),
									Base64.NO_WRAP);

					fragment.callScript("_milerio_OnImageResult(%s, %s);",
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
