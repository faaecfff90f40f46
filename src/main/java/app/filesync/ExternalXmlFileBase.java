package app.filesync;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.milerio.android.TApplication;

import java.io.File;
import java.io.IOException;

import app.logging.Logger;
import app.util.EnumResolver;

/**
 * Pairs an XML file in the app's private files directory with an external counterpart. The cached
 * size and date decide whether the external copy is re-read.
 */
public abstract class ExternalXmlFileBase extends XmlFileBase
{
	/** The application instance */
	public final TApplication application;

	/** The cached state of the external file */
	public CachedFileState cachedState;

	/** The name suffix of the preferences holding the cached state */
	public final String prefsKey;

	/**
	 * The external file name, related to this FileBase.
	 * <li>It could be on application cache directory, external files directory or the public Download directory
	 * <li>If it is null, a synchronization cannot be done
	 */
	public File externalFile;

	/** The internal file name, related to this FileBase. It is null if not required */
	public File internalFile;

	/** Indicates if the file has been synchronized */
	public boolean synced;

	/**
	 * Constructor.
	 *
	 * @param application			The application instance.
	 * @param fileName				The file name.
	 * @param prefsKey				The name of the cached preferences key.
	 * @param logger				The logger instance.
	 */
	public ExternalXmlFileBase(TApplication application, String fileName, String prefsKey, Logger logger)
	{
		super(logger);
		this.application = application;
		this.prefsKey = prefsKey;
		this.cachedState = null;
		this.synced = false;
		// The logger is dereferenced directly here, so it must not be null, unlike in logMessage.
		logger.trace("LIC: XMLFileBaseExt: file name='%s'", fileName);
	}

	/**
	 * Sets the internal and external files to be used for locating the XML file.
	 * The given (internal) file name points to a file in the application's private internal storage.
	 * There will also be searched a matching external file for synchronization.
	 * <p>
	 * This method sets all required file and properties according to the file name given:
	 * <ul>
	 * <li>{@link #internalFile}
	 * <li>{@link #externalFile}
	 * <li>{@link #cachedState}
	 * </ul>
	 *
	 * @param fileName	The file name within the application's files directory.
	 */
	public final void applyFileName(String fileName)
	{
		logFormat("LIC: XMLFileBaseExt.applyFileName: file name='%s'", fileName);

		if (fileName == null)
		{
			this.internalFile = null;
			this.externalFile = null;
			this.cachedState = null;
		}
		else
		{
			// Build the internal and external file names
			final TApplication application = this.application;
			final Logger logger = this.logger;

			final File internalFilesDir = application.getFilesDir();
			this.internalFile = new File(internalFilesDir, fileName);
			// internalFile must be set first, because the external name is derived from it.
			locateExternalFile();

			// prefsKey names the preferences file that holds the state, not the XML file.
			final CachedFileState fileState = new CachedFileState(application, this.prefsKey, this.externalFile, logger);
			this.cachedState = fileState;

			// Restore the cached state from the preferences
			final SharedPreferences prefs = fileState.prefs;

			if (prefs != null)
			{
				// These keys must match the ones written in synchronizeFile. NotSynchronized is
				// passed as the fallback for the stored state.
				fileState.initialized = prefs.getBoolean("init", false);
				fileState.fileSize = prefs.getLong("size", 0L);
				fileState.lastModified = prefs.getLong("lastModified", 0L);
				fileState.syncState = (SyncState) EnumResolver.parseEnum(SyncState.class, prefs.getString("syncState", null), SyncState.NotSynchronized);

				final Logger stateLogger = fileState.logger;
				stateLogger.info("CachedFileState.read: initialized='%b'", fileState.initialized);
				stateLogger.info("CachedFileState.read: file size='%d'", fileState.fileSize);
				stateLogger.info("CachedFileState.read: last modified='%d'", fileState.lastModified);
				stateLogger.info("CachedFileState.read: synchronization state='%s'", fileState.syncState);
			}
		}
	}

	public final boolean hasInternalFile()
	{
		return (this.internalFile != null) && this.internalFile.exists();
	}

	/**
	 * Only a copy in the cache directory is deleted; files in the external files or Download
	 * directory are kept. internalFile is non-null whenever locateExternalFile has set
	 * externalFile.
	 */
	public final void deleteCachedCopy()
	{
		if (this.externalFile != null)
		{
			// Delete the cached copy only
			final TApplication application = this.application;
			final String fileName = this.internalFile.getName();
			final File cacheDir = application.getCacheDir();
			final File cachedCopy = new File(cacheDir, fileName); 
			if (cachedCopy.equals(this.externalFile))
			{
				this.externalFile.delete();
			}
		}
	}

	/**
	 * Search order: cache dir, app external files dir, public Download. If none exists,
	 * externalFile keeps the non-existent external files dir path. If getExternalFilesDir returns
	 * null, that path is the bare file name.
	 */
	public final void locateExternalFile()
	{
		if (this.internalFile != null)
		{
			// Build the external file name, depending on the device android version
			final String file = this.internalFile.getName();
			final TApplication application = this.application;

			// Try first to locate the file in the application cache folder (should contain a cached copy only)
			this.externalFile = new File(application.getCacheDir(), file);

			// Try secondly to locate the file in the application external folder
			if (!this.externalFile.exists())
			{
				final File externalFilesDir = application.getExternalFilesDir(null);
				this.externalFile = new File(externalFilesDir, file);
			}

			// Try finally to locate the file in the public download directory folder
			if (!this.externalFile.exists())
			{
				// From Android 10 (Q) on, the public storage is only accessible with legacy external storage
				boolean allow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.isExternalStorageLegacy() : true;

				if (allow)
				{
					// Try to find a matching external file in the public Download directory
					final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
					final File downloadFile = new File(downloadDir, file);

					if (downloadFile.exists())
					{
						this.externalFile = downloadFile;
					}
				}
			}
		}
		else
		{
			this.externalFile = null;
		}
	}

	/**
	 * Checks if the internal or the external file exists.
	 *
	 * @return TRUE if at least one of both files exists.
	 */
	public final boolean hasFile()
	{
		boolean hasFile = (this.hasInternalFile() || ((this.externalFile != null) && this.externalFile.exists()));
		return hasFile;
	}

	/**
	 * Reads and parses the given XML file.
	 *
	 * @param newFile					The file name with path.
	 *
	 * @throws XmlFileException
	 */
	public final void loadFile(String newFile) throws XmlFileException
	{
		try
		{
			// Initialize the read of the XML file
			openForRead(newFile);

			parseXml();
		}
		finally
		{
			cleanup();
		}

		// Reached only after a successful parse; on an exception, synced keeps its previous value.
		this.synced = false;
	}

	public final void synchronizeFile() throws IOException
	{
		// externalFile must be non-null; it is dereferenced before isExternalFileChanged checks
		// it.
		final String newFile = this.externalFile.getAbsolutePath();

		logMessage("LIC: XMLFileBaseExt.synchronizeFile: IN");
		logFormat("LIC: XMLFileBaseExt.synchronizeFile: internal='%s'", this.internalFile.getAbsolutePath());
		logFormat("LIC: XMLFileBaseExt.synchronizeFile: external='%s'", newFile);

		if (this.isExternalFileChanged())
		{
			// Computed before the file's timestamp is touched below.
			final SyncState newModeSelectionState = computeSyncState();

			// Update the modification date
			this.externalFile.setLastModified(System.currentTimeMillis());

			final CachedFileState fileState = this.cachedState;

			fileState.initialized = true;
			// This reads cachedState.file, the external file recorded when applyFileName built the
			// state.
			fileState.fileSize = fileState.file.length();
			fileState.lastModified = fileState.file.lastModified();
			fileState.syncState = newModeSelectionState;

			final SharedPreferences prefs = fileState.prefs;

			if (prefs != null)
			{
				final SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("init", fileState.initialized);
				prefsEditor.putLong("size", fileState.fileSize);
				prefsEditor.putLong("lastModified", fileState.lastModified);
				prefsEditor.putString("syncState", fileState.syncState.name());
				// apply() persists asynchronously; the in-memory fields are already current.
				prefsEditor.apply();

				final Logger logger = fileState.logger;
				logger.info("CachedFileState.write: initialized='%b'", fileState.initialized);
				logger.info("CachedFileState.write: file size='%d'", fileState.fileSize);
				logger.info("CachedFileState.write: last modified='%tc'", fileState.lastModified);
				logger.info("CachedFileState.write: synchronization state='%s'", fileState.syncState);
			}

			// Force resynchronization
			this.synced = true;
		}
		else
		{
			logMessage("LIC: XMLFileBaseExt.synchronizeFile: external file not changed");
		}
	}

	/**
	 * Checks if the external file is different from the internal one.
	 * This method determines the synchronization state of the external file
	 * depending on its file load information (size and last-changed date).
	 * It will then return if this file should be synchronized or not.
	 * <p>
	 * Synchronization should only take place if the external file is different from the internal one.
	 * It is like follows:
	 * <li>No external file exists
	 * <br>=> ignore the file
	 * <li>The file is not applicable
	 * <br>=> ignore the file
	 * <li>No internal file exists
	 * <br>=> synchronize the file
	 * <li>The size or the last-changed date of the external file has changed
	 * <br>=> synchronize the file
	 *
	 * @return TRUE if the external file should be synchronized.
	 */
	public final boolean isExternalFileChanged()
	{
		// With defaults of 0 for size and date, a newly found file normally counts as changed.
		// NotApplicable suppresses synchronization even when size or date differ. cachedState must
		// be non-null whenever the external file exists.
		boolean synchronize = false;

		final boolean externalFileExists = (this.externalFile != null) && this.externalFile.exists();

		if (externalFileExists)
		{
			final boolean hasInternalFile = this.hasInternalFile();

			boolean checkIt = (this.cachedState.syncState != SyncState.NotApplicable);
			boolean sizeChanged = (this.externalFile.length() != this.cachedState.fileSize);
			boolean dateChanged = (this.externalFile.lastModified() != this.cachedState.lastModified);
			boolean hasChanged = sizeChanged || dateChanged;

			if (checkIt)
			{
				logMessage("LIC: XMLFileBaseExt.isExternalFileChanged: File applicable.");

				if (!hasInternalFile)
				{
					logMessage("LIC: XMLFileBaseExt.isExternalFileChanged: No internal file.");
				}
				else if (sizeChanged)
				{
					logMessage("LIC: XMLFileBaseExt.isExternalFileChanged: Size changed.");
				}
				else if (dateChanged)
				{
					logMessage("LIC: XMLFileBaseExt.isExternalFileChanged: Date changed.");
				}
			}

			synchronize = checkIt && (!hasInternalFile || hasChanged);
		}
		else
		{
			logMessage("LIC: XMLFileBaseExt.isExternalFileChanged: No external file.");
		}

		return synchronize;
	}

	/**
	 * The result is stored and persisted by synchronizeFile. Returning NotApplicable makes
	 * isExternalFileChanged ignore the file afterwards.
	 */
	public abstract SyncState computeSyncState() throws IOException;
}
