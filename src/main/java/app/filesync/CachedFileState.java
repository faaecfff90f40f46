package app.filesync;

import android.content.Context;
import android.content.SharedPreferences;

import com.milerio.android.TApplication;

import java.io.File;

import app.logging.Logger;

/**
 * Holds the size, modification time and sync state last recorded for an external file. The
 * constructor sets "never seen" defaults; ExternalXmlFileBase.applyFileName restores the saved
 * values.
 */
public final class CachedFileState
{
	/** The last modified date of the external file, that was detected during last access */
	public long lastModified;

	/** The synchronization status of the external file */
	public SyncState syncState;

	/** The size of the external file, detected during last access */
	public long fileSize;
	
	/** The preferences object */
	public final SharedPreferences prefs;

	/** The external file, related to this FileBase */
	public final File file;
	
	/** The initialization status */
	public boolean initialized;
	
	/** The logger */
	public final Logger logger;
	
	/**
	 * Constructor. 
	 * 
	 * @param application			The application instance.
	 * @param fileName				The name suffix of the preferences file holding the state.
	 * @param externalFile			The external file related to this file base.
	 * @param logger				The logger.
	 */
	public CachedFileState(TApplication application, String fileName, File externalFile, Logger logger)
	{
		super();
		
		initialized = false;
		fileSize = 0;
		lastModified = 0;
		syncState = SyncState.NotSynchronized;
		
		this.logger = logger;
		this.file = externalFile;
		
		// Without an application, prefs stays null, and callers then neither restore nor persist
		// the state.
		if (application != null)
		{
			// We store the cached state in the shared preferences with the file name + package name as file name
			String prefName = application.getPackageName() + "." + fileName;
			
			logger.info("CachedFileState: state file name='%s'", prefName);
	
			this.prefs = application.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
		else
		{
			this.prefs = null;
		}
	}
}
