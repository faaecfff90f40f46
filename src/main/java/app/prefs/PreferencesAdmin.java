package app.prefs;

import android.content.Context;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import app.filesync.XmlFileException;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.prefs.PreferenceStore;
import feedback.PropertyGroup;
import util.StringUtils;
import dates.DateFormats;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds the registered filters, each owning field names no other filter has, and moves their
 * preferences to and from XML files.
 */
public final class PreferencesAdmin
{
	public static PreferencesAdmin instance;

	public static final Logger log = LoggerProvider.getLogger("TEC-IT Preferences");

	public final Context context;

	public final PreferencesFile preferencesFile;

	public final PreferencesFile importExportFile;

	public final PreferenceStore storage;

	/**
	 * Interface for callback methods from the context
	 */
	public final TApplication app;

	public final HashMap filters;

	public final HashSet fieldNames;

	public final AppSettings backupManager;

	public PreferencesAdmin(final TApplication application, final PreferenceStore preferenceStore, final TApplication callbacks)
	{
		// set context
		this.context = application.getApplicationContext();

		// create preferences file
		final String fileName = this.context.getString(R.string.commons_preference_file_name, "");
		// The main file uses an empty name suffix; createBackupFileName fills the same resource
		// with a timestamp suffix.
		final PreferencesFile file = new PreferencesFile(application, application);
		file.reset();
		file.fileName = fileName;
		file.resolveFile();
		this.preferencesFile = file;

		// create temp file for import/export in the cache directory
		final PreferencesFile exchangeFile = new PreferencesFile(application, application);
		exchangeFile.reset();
		exchangeFile.fileName = "importexport.xml";
		// The exchange file is placed directly in the cache directory and does not go through
		// resolveFile.
		exchangeFile.file = new File(exchangeFile.application.getApplicationContext().getCacheDir(), exchangeFile.fileName);
		this.importExportFile = exchangeFile;

		// set preference store
		this.storage = preferenceStore;

		// set application callbacks
		this.app = callbacks;

		// create new initial instances
		this.filters = new HashMap();
		this.fieldNames = new HashSet();

		// set instance of backup manager
		if (application.isLicenseCheckAllowed())
		{
			// AppSettings is a shared instance created on first use; backupManager stays null when
			// license checks are not allowed, so callers must check it.
			if (AppSettings.instance == null)
				AppSettings.instance = new AppSettings(application);

			this.backupManager = AppSettings.instance;
		}
		else
		{
			this.backupManager = null;
		}
	}

	/**
	 * Filters export in HashMap order, not in the order they were added.
	 */
	public final PropertyGroup collectPreferences(final PreferenceStore storage)
	{
		final PropertyGroup properties = new PropertyGroup();

		// read all filters
		for (final Object obj : this.filters.keySet())
		{
			// get filter
			final PreferenceFilter filter = (PreferenceFilter) this.filters.get(obj);
			if (filter != null)
			{
				// collect data from filter
				filter.exportPreferences(storage, properties);
			}
		}

		// return groups as tree
		return properties;
	}

	/**
	 * The name resource gets "_" plus the current timestamp as its argument.
	 */
	public final String createBackupFileName()
	{
		// current date as formatted string
		final String dateString = DateFormats.timestampFormat.format(new Date());

		// file name suffix
		final String extension = StringUtils.concat("_", dateString);

		// return new file-name
		return this.context.getString(R.string.commons_preference_file_name, extension);
	}

	public final void loadPreferences(final PreferencesFile preferencesFile) throws PreferenceException
	{
		// load from file
		log.trace("PreferencesAdmin.loadPreferences: IN");

		// get application callbacks
		final PreferencesCallback application = this.app;

		// begin load action
		if (application != null)
			application.beginLoad();

		// load from xml file
		final String absolutePath = preferencesFile.file.getAbsolutePath();
		PreferencesFile.LOG.info("PreferencesFile.loadPreferences: IN, File='%s'", absolutePath);
		PropertyGroup propertyGroup;
		try
		{
			// Old properties are cleared so nothing from an earlier load is mixed into this one.
			preferencesFile.rootGroup.clear();
			preferencesFile.mode = OperationMode.MODE_LOADPREFERENCES;
			try
			{
				preferencesFile.openForRead(absolutePath);
				preferencesFile.parseXml();
			}
			finally
			{
				// The file is closed even when reading throws.
				preferencesFile.cleanup();
			}
			propertyGroup = preferencesFile.rootGroup;
		}
		catch (final XmlFileException e)
		{
			// A read error gives an empty group, which is raised below as PreferenceException with
			// this message; a file with no properties throws as well.
			propertyGroup = new PropertyGroup();
			preferencesFile.errorMessage = e.getMessage();
		}
		PreferencesFile.LOG.info("PreferencesFile.loadPreferences: OUT");

		// nothing loaded
		if (propertyGroup.isEmpty())
			throw new PreferenceException(preferencesFile.errorMessage);

		// import properties from file
		log.trace("PreferencesAdmin.loadPreferences: Properties loaded");

		// read all filters
		if (!propertyGroup.isEmpty())
		{
			// Every filter imports from the same group, and all of them share this.storage.
			for (final Object obj : this.filters.keySet())
			{
				// get filter
				final PreferenceFilter filter = (PreferenceFilter) this.filters.get(obj);
				if (filter != null)
					// import data to filter
					filter.importPreferences(this.storage, propertyGroup);
			}
		}

		// loop over all shared preferences
		final Iterator iter = this.storage.preferences.getAll().keySet().iterator();
		// Stored keys that no filter claims are only logged; nothing is removed.
		while (iter.hasNext())
		{
			// get the key
			final String key = (String) iter.next();

			// check if the key is defined in the filters
			if (!this.fieldNames.contains(key))
			{
				// not defined key name
				log.warn("+++ MISSING +++ '%s'", new Object[] { key });
			}
			else
			{
				// normal state
				log.debug("+++ FOUND   +++ '%s'", new Object[] { key });
			}
		}

		// end load action
		if (application != null)
			application.endLoad();

		// trace
		log.trace("PreferencesAdmin.loadPreferences: OUT");
	}

	/**
	 * Duplicate filter names and field names owned by another filter are rejected before anything
	 * is registered, so a rejected filter leaves the registry unchanged.
	 */
	public final void addFilter(final PreferenceFilter filter) throws PreferenceException
	{
		// get filter name
		final String filterName = filter.getName();

		// test if filter is defined before
		if (this.filters.containsKey(filterName))
			// filter name already defined
			throw new PreferenceException(StringUtils.concat("Internal Exception: Preference filter with name '", filterName, "' already exists."));

		// test if field name is already registered in the filter
		final HashSet fieldNames = filter.getFieldNames();
		final Iterator iter = fieldNames.iterator();
		while (iter.hasNext())
		{
			final String fieldName = (String) iter.next();
			if (this.fieldNames.contains(fieldName))
				throw new PreferenceException(StringUtils.concat("Internal Exception: Field name already exists: Filter: '", filterName,
						"' Field Name:'", fieldName, "'"));
		}

		// filter and field-name is unique, register now
		this.fieldNames.addAll(fieldNames);
		this.filters.put(filterName, filter);

		// call upgrade and init method on filter
		filter.upgrade(this.storage);
		filter.init(this.context);
	}

	/**
	 * When no filter exports anything, no file is written and success depends only on the existing
	 * errorMessage.
	 */
	public final void savePreferences(final PreferencesFile preferencesFile) throws PreferenceException
	{
		// trace
		log.trace("PreferencesAdmin.savePreferences: IN");

		// collect data from all filters
		final PropertyGroup propertyGroup = collectPreferences(this.storage);

		// export group structure
		if (!propertyGroup.isEmpty())
		{
			final String absolutePath = preferencesFile.file.getAbsolutePath();
			PreferencesFile.LOG.info("PreferencesFile.savePreferences: IN, File='%s'", absolutePath);
			try
			{
				preferencesFile.rootGroup = propertyGroup;
				try
				{
					preferencesFile.openForWrite(absolutePath);
					preferencesFile.writeXml();
				}
				finally
				{
					preferencesFile.cleanup();
				}
			}
			catch (final XmlFileException e)
			{
				// Write failures are only recorded here; the exception is thrown after the file is
				// closed.
				preferencesFile.errorMessage = e.getMessage();
			}
			PreferencesFile.LOG.info("PreferencesFile.savePreferences: OUT");
		}

		// no error reported
		if ((preferencesFile.errorMessage == null) || (preferencesFile.errorMessage.length() == 0))
		{
			// finished
			log.trace("PreferencesAdmin.savePreferences: OUT");
			return;
		}

		// warn
		log.info("PreferencesAdmin.savePreferences: Properties couldn't be saved:\n" + preferencesFile.errorMessage);
		log.notice("Save preferences failed");

		// throw exception
		throw new PreferenceException("Properties couldn't be saved");
	}
}
