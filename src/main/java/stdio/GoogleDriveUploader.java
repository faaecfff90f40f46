/*
 * Uploads the JPEG images held in an entry's payload to one Google Drive folder and records on
 * each image either a link or a failure status. uploadImages walks the images and calls
 * uploadImage for each eligible one. When any link was added, it saves the entry under the
 * DbManager lock, rewrites the image JSON for server connections and posts one account
 * notification for the most severe failure. uploadImage resolves the folder id, which is cached in
 * the static uploadFolderId shared by all instances, then writes the bytes to a cache file and
 * waits on Drive work submitted to the provider's executor with fixed timeouts. Failures of the
 * Drive steps surface as ExecutionException or TimeoutException, which uploadImages maps to
 * AuthStatus values.
 */
package stdio;

import android.content.Context;
import android.util.Base64;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;

import app.auth.NotSignedInException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import app.db.job.DbManager;
import app.db.job.DetailedEntry;
import camera.Notifications;
import app.connection.HistoryEnvironment;
import app.dispatch2.BaseNotification;
import app.logging.Logger;
import app.model.ImageArrayValue;
import app.model.ImageValue;
import app.notification.AccountNotification;
import app.scan.datawedge.ExceptionUtils;

import cloudsync.AuthResult;
import cloudsync.AuthStatus;
import cloudsync.DriveFileCallable;
import cloudsync.DriveService;
import cloudsync.OAuthScope;
import cloudsync.SheetsDriveProvider;

import com.milerio.android.bluescanner.office.connections.ConnectionType;

import util.StringUtils;

import tasks.DriveTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import reporting.ErrorReporter;

/**
 * Uploads the images of data entries to Google Drive and provides
 * shared links to the uploaded files.
 */
public final class GoogleDriveUploader {

	/**
	 * Reuses the SheetsDriveProvider logger, so Drive upload messages appear in the same log as
	 * the provider's.
	 */
	public static final Logger LOG = SheetsDriveProvider.LOG;
	/**
	 * Groups two Drive scopes in one OAuthScope: read-only metadata access plus access to files
	 * the app works with.
	 */
	public static final OAuthScope SCOPES = new OAuthScope("https://www.googleapis.com/auth/drive.metadata.readonly",
			"https://www.googleapis.com/auth/drive.file");

	public final Context context;
	public final DbManager dbManager;
	public final DriveService service;
	
	/**
	 * Process-wide cache of the upload folder id. Null means the next uploadImage call must find
	 * or create the folder. Access goes through the synchronized accessors below, which lock on
	 * the class.
	 */
	public static String uploadFolderId = null;

	public static synchronized String getUploadFolderId() {
		return uploadFolderId;
	}

	public static synchronized void setUploadFolderId(String uploadFolderId) {
		GoogleDriveUploader.uploadFolderId = uploadFolderId;
	}
	
	/**
	 * Create new instance of the image uploader.
	 */
	public GoogleDriveUploader() {
		// All three collaborators come from singletons at construction, so the environment and
		// DriveService must already be set up before an uploader is created.
		this.context = HistoryEnvironment.getInstance().context;
		this.dbManager = HistoryEnvironment.getInstance().dbManager;
		this.service = DriveService.instance;
	}
	
	/**
	 * Upload any images that are contained in the data value of an entry.
	 * @param entry the parent entry
	 * @param connectionType the type of the upload connection
	 * @return the result of each upload attempt, or null if the entry has no images
	 */
	public final AuthResult[] uploadImages(DetailedEntry entry, ConnectionType connectionType) throws InterruptedException {		
		// Only an ImageArrayValue payload carries images. A null payload fails instanceof and also
		// yields null here.
		ImageArrayValue imagesValue = (entry.payload instanceof ImageArrayValue) ? (ImageArrayValue)entry.payload : null;

		AuthResult[] result = null;
		// A payload without images (null or text) means there is nothing to upload, and the method
		// returns null rather than an empty array.
		if (imagesValue == null) {
			return result;
		}
	
		ArrayList<ImageValue> images = imagesValue.images;
		boolean updateDataValue = false;
		AuthResult uploadResult;
		AuthResult mostRecentResult = null;
		int i = 0;
		// One slot per image, in list order. Images skipped by the filter leave their slot null,
		// and the scan for the worst failure treats null as not attempted.
		result = new AuthResult[images.size()];
		for (ImageValue image : images) {
			// Uploads only JPEGs that are flagged for Drive, or any JPEG on a Google Sheets
			// connection, and that have neither a stored result nor a link. A repeated call on the
			// same entry therefore skips images that already succeeded or failed once.
			if (image.jpeg && (image.googleDriveUpload || connectionType == ConnectionType.GOOGLE_SHEETS) 
					&& image.uploadResult == null && image.imageLink == null) {

				// upload image to Google Drive and retrieve URL
				try {
					String imageLink = uploadImage(Base64.decode(image.json.optString("value"), Base64.NO_WRAP));
					if (imageLink == null) {
						// A null link (no folder, cache write failure, or no file id returned)
						// becomes an exception, so the catch below records it as OTHER_ERROR.
						throw new IllegalStateException("Image upload to Google Drive returned no link");
					}
					image.setImageLink(imageLink);
					uploadResult = AuthResult.OK_RESULT;
					updateDataValue = true;
				} catch (IllegalStateException e) {
					uploadResult = new AuthResult(AuthStatus.OTHER_ERROR, e.getLocalizedMessage());
				} catch (JSONException e) {
					uploadResult = new AuthResult(AuthStatus.OTHER_ERROR, e.getLocalizedMessage());
				} catch (TimeoutException e) {
					// A timeout from any wait inside uploadImage, whether finding or creating the
					// folder, sharing it or uploading the file, is reported as TIMEOUT.
					uploadResult = new AuthResult(AuthStatus.TIMEOUT, e.getLocalizedMessage());
				} catch (ExecutionException e) {
					uploadResult = AuthResult.OK_RESULT;
					// Classifies the underlying cause. The test order matters:
					// UserRecoverableAuthIOException extends GoogleAuthIOException, and both it
					// and HttpResponseException are IOExceptions, so the specific checks must come
					// before the IOException check.
					Throwable cause = e.getCause();
					Throwable error = cause != null ? cause : e;
					String message = ExceptionUtils.describe(error);
					if (error instanceof NotSignedInException) {
						uploadResult = new AuthResult(AuthStatus.NOT_SIGNED_IN, message);
					} else if (error instanceof com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException) {
						uploadResult = new AuthResult(AuthStatus.MISSING_SCOPES, message);
					} else if (error instanceof GoogleAuthIOException) {
						uploadResult = new AuthResult(AuthStatus.OAUTH_CREDENTIAL_FAILED, message);
					} else if (error instanceof com.google.api.client.http.HttpResponseException) {
						uploadResult = new AuthResult(AuthStatus.API_ERROR, message);
					} else if (error instanceof IOException) {
						uploadResult = new AuthResult(AuthStatus.IO_ERROR, message);
					} else {
						uploadResult = new AuthResult(AuthStatus.OTHER_ERROR, message);
					}
				}
				
				// store (and report) result of upload attempt
				image.uploadResult = uploadResult;
				// The same result is also kept on the image, which is what makes the filter above
				// skip it on later calls.
				result[i] = uploadResult;
			}
			// The index advances for every image, attempted or not, so result stays aligned with
			// images.
			i += 1;
		}
		
		// persist the updated entry
		if (updateDataValue) {
			DbManager dbManager = this.dbManager;
			// The session update runs while holding the shared DbManager monitor, so it cannot
			// interleave with other code synchronized on it.
			synchronized (dbManager) {
				DbManager.LOG.debug("DBManager.updateDataValue()");
				dbManager.getSession().updateData(entry);
			}
		}		
		
		// Runs after the database update above. Each JPEG that has a link or a result becomes
		// plain text carrying the link or, failing that, the error message. JPEGs never attempted
		// keep their image data.
		if (connectionType == ConnectionType.STO_SERVER) {
			// for server uploads, replace each image value by its link or error message
			for (ImageValue image : images) {
				JSONObject jsonImage = image.json; 
				if (image.jpeg && (image.imageLink != null || image.uploadResult != null)) {
					String value = image.imageLink;
					if (value == null) {
						value = image.getErrorMessage();
					}
					try {
						jsonImage.put("type", "text/plain");
						jsonImage.put("value", value);
						// In org.json, putting null removes the key, so the rewritten value no
						// longer carries an imageLink entry.
						jsonImage.put("imageLink", null);
					} catch (JSONException e) {
						// ignore
					}
				}			
			}
		}

		// pick the failed result with the lowest status and notify the user
		for (i = 0;  i < result.length; i++) {
			uploadResult = result[i];
			if (uploadResult != null && uploadResult != AuthResult.OK_RESULT) {
				// Keeps the failure whose status is declared earliest in AuthStatus. For example,
				// failures at ordinals 3 and 1 yield the ordinal-1 result. Because the comparison
				// is strict, a tie keeps the earlier image's result.
				if (mostRecentResult == null || mostRecentResult.status.ordinal() > uploadResult.status.ordinal()) {
					mostRecentResult = uploadResult;
				}
			}
		}
		
		// Posts at most one notification per call, and only for three statuses. Any other failure
		// is visible only through the returned array and the image results.
		if (mostRecentResult != null) {
			if (mostRecentResult.status == AuthStatus.NOT_SIGNED_IN) {
				BaseNotification channel = Notifications.instance.accountChannel;
				channel.post(AccountNotification.NOT_SIGNED_IN.createNotification(channel.context, null));
			} else if (mostRecentResult.status == AuthStatus.MISSING_SCOPES) {
				BaseNotification channel = Notifications.instance.accountChannel;
				channel.post(AccountNotification.MISSING_SCOPES.createNotification(channel.context, null));
			} else if (mostRecentResult.status == AuthStatus.IO_ERROR && GoogleDriveUploader.getUploadFolderId() != null
					&& mostRecentResult.message != null && mostRecentResult.message.contains(GoogleDriveUploader.getUploadFolderId())) {

				BaseNotification channel = Notifications.instance.accountChannel;
				// show the folder name instead of its id
				String folderId = GoogleDriveUploader.getUploadFolderId();
				// Swaps the raw folder id in the message for a fixed, readable folder name before
				// it is shown to the user.
				String message = folderId != null && mostRecentResult.message != null && mostRecentResult.status == AuthStatus.IO_ERROR
						? mostRecentResult.message.replace(folderId, "\"Scan-IT to Office Images\"") : mostRecentResult.message;
				channel.post(AccountNotification.FOLDER_ERROR.createNotification(channel.context, new String[] { message }));
			}
		}
		return result;
	}

	/**
	 * Upload an image to the images upload folder on Google Drive.
	 * Finds the folder, or creates and shares a new folder if it does not exist yet on the server.
	 * @param imageBytes the image data
	 * @return URL link to the uploaded file, or null
	 */
	public final String uploadImage(byte[] imageBytes) throws InterruptedException, ExecutionException, TimeoutException {
			
		// With a cached id, the find, create and share steps are skipped entirely, and only the
		// cache file and upload steps run.
		String folderId = GoogleDriveUploader.getUploadFolderId();
		DriveService service = this.service;
		Throwable exception = null;
		if (folderId == null) {		
			// find the image upload folder
			DriveFileCallable findFolder = new DriveFileCallable(service.provider, 0);
			// Each Drive call runs on the provider's executor and is awaited here: 15 seconds for
			// each folder step and 30 seconds for the file upload.
			Future<?> future = service.provider.executor.submit(findFolder);
			File file = null;
			try {
				file = (File) future.get(15000, TimeUnit.MILLISECONDS);
				if (file != null) {
					folderId = file.getId();
				} else {
					folderId = null;
				}
			} catch (ExecutionException e) {
				// On failure the future is cancelled and the cause is recorded, so the finally
				// block can log and report it before the exception is rethrown. An interruption is
				// rethrown without being reported.
				future.cancel(true);
				exception = e.getCause() == null ? e : e.getCause();
				throw e;
			} catch (TimeoutException e) {
				exception = e;
				future.cancel(true);
				throw e;
			} catch (InterruptedException e) {
				future.cancel(true);
				throw e;
			} catch (CancellationException e) {
				// A cancelled lookup counts as "not found" and falls through to creating a folder.
				folderId = null;
			} finally {
				if (exception != null) {
					String message = ExceptionUtils.describe(exception);
					LOG.info("GoogleDriveUploader.findUploadFolder() failed: " + message);
					ErrorReporter.getInstance().log("GoogleDriveAPI: Find image folder failed: " + message);
				}
			}			
			
			// if no folder exists, create a new folder
			if (folderId == null) {
				exception = null;
				DriveFileCallable createFolder = new DriveFileCallable(service.provider, 2);
				future = service.provider.executor.submit(createFolder);
				file = null;
				try {
					file = (File) future.get(15000, TimeUnit.MILLISECONDS);
					if (file != null) {
						folderId = file.getId();
					} else {
						folderId = null;
					}
					if (folderId == null) {
						LOG.info("GoogleDriveUploader.createUploadFolder(): NULL");
						ErrorReporter.getInstance().log("GoogleDriveAPI: Create image folder failed");
					}					
				} catch (ExecutionException e) {
					future.cancel(true);
					exception = e.getCause() == null ? e : e.getCause();
					throw e;
				} catch (TimeoutException e) {
					exception = e;
					future.cancel(true);
					throw e;
				} catch (InterruptedException e) {
					future.cancel(true);
					throw e;
				} catch (CancellationException e) {
					// ignore (folderId=null)
				} finally {
					if (exception != null) {
						String message = ExceptionUtils.describe(exception);
						LOG.info("GoogleDriveUploader.createUploadFolder() failed: " + message);
						ErrorReporter.getInstance().log("GoogleDriveAPI: Create image folder failed: " + message);
					}
				}
				
				// share this folder
				if (folderId != null) {
					exception = null;
					// Only a newly created folder is shared, as an "anyone" reader, so links to
					// files inside it open without the owner's account. A folder that was found is
					// not shared again.
					Permission permission = new Permission();
					permission.setType("anyone");
					permission.setRole("reader");			
					DriveTask task = new DriveTask(service.provider, folderId, permission, 1);
					future = service.provider.executor.submit(task);
					try {
						future.get(15000, TimeUnit.MILLISECONDS);
					} catch (ExecutionException e) {
						future.cancel(true);
						exception = e.getCause() == null ? e : e.getCause();
						throw e;
					} catch (TimeoutException e) {
						exception = e;
						future.cancel(true);
						throw e;
					} catch (InterruptedException e) {
						future.cancel(true);
						throw e;
					} catch (CancellationException e) {
						// ignore
					} finally {
						if (exception != null) {
							String message = ExceptionUtils.describe(exception);
							LOG.info("GoogleDriveUploader.setUploadFolderPermission() failed: " + message);
							ErrorReporter.getInstance().log("GoogleDriveAPI: Sharing image folder failed: " + message);
						}
					}
				}
				
			}					

			// The id is cached only after every step succeeded. If sharing threw, the exception
			// has already left the method and the new folder's id is not cached.
			if (folderId != null) {
				GoogleDriveUploader.setUploadFolderId(folderId);
			}
		}

		// create a file in cache with the needed name
		String imageLink = null;		
		if (folderId != null) {
			// The file name is the current UTC time in a fixed US-locale pattern with
			// milliseconds, plus ".jpg".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
			dateFormat.setCalendar(Calendar.getInstance());
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateAsString = dateFormat.format(System.currentTimeMillis());
			String fileName = (dateAsString + ".jpg");
			java.io.File file = new java.io.File(context.getCacheDir(), fileName);
			try (final FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(imageBytes);
			} catch (IOException e) {
				LOG.info(StringUtils.concat("GoogleDriveUploader.createCacheFile() failed: ", e.getMessage()));
				LOG.warn("Error creating image for Google Drive upload");
				ErrorReporter.getInstance().log("GoogleDriveAPI: Cannot create cache file for image upload: " + e.getMessage());
				// A null file skips the upload, and the method then returns null.
				file = null;
			}
			
			if (file != null) {
				// upload the file to the image upload folder
				String id = null;
				DriveTask task = new DriveTask(service.provider, folderId, file, 2);
				Future<?> future = service.provider.executor.submit(task);
				File driveFile = null;
				exception = null;
				// Whatever the outcome, the finally block deletes the cache file once the upload
				// attempt ends, so no temporary copies accumulate in the cache directory.
				try {
					driveFile = (File) future.get(30000, TimeUnit.MILLISECONDS);
					if (driveFile != null) {
						id = driveFile.getId();
					}
				} catch (ExecutionException e) {
					future.cancel(true);
					exception = e.getCause() == null ? e : e.getCause();
					throw e;
				} catch (TimeoutException e) {
					exception = e;
					future.cancel(true);
					throw e;
				} catch (InterruptedException e) {
					future.cancel(true);
					throw e;
				} catch (CancellationException e) {
					// ignore (id=null)
				} finally {
					// delete the file in cache
					file.delete();
					if (exception != null) {
						String message = ExceptionUtils.describe(exception);
						LOG.info("GoogleDriveUploader.uploadFile() failed: " + message);
						LOG.notice("Cannot upload image to Google Drive");
						ErrorReporter.getInstance().log("GoogleDriveAPI: Image upload failed: " + message);
					}
				}
				
				// build the (shared) link to the file
				if (id != null) {
					// The link is built only from the returned Drive file id. Whether others can
					// view it depends on the sharing set when the folder was created.
					imageLink = "https://drive.google.com/uc?id=" + id;					
				}
			}				
		}
		// Null when there is no folder id, the cache write failed, or the upload was cancelled or
		// returned no file or id.
		return imageLink;
	}

}
