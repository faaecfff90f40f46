package app.prefs;

import android.content.Context;

import app.prefs.PreferenceStore;

import feedback.PropertyGroup;

import java.util.HashSet;

/**
 * A Filter will be invoked by a shared preference manager, upon loading shared preferences.
 * It will therefore allow the definition of legacy shared preference upgrades.
 * <br>
 * Those preferences accessed by the PreferencesAdmin, must be pre-registered under a unique filter name, using their appropriate type.
 */
public interface PreferenceFilter {

	/**
	 * Called on app initialization.
	 * @param ctx an application context instance.
	 */
	void init(final Context ctx);

	/**
	 * Called upon loading when shared preferences (and their version) are retrieved from the application.
	 * @param pm a preferences manager instance.
	 */
	void upgrade(final PreferenceStore pm);

	/**
	 * Returns a unique name of this filter.
	 * @return string expression.
	 */
    String getName();

	/**
	 * Returns all shareable preferences, that have been registered for this filter. This will include the internal preference "_version".
	 * @return an hash set of strings.
	 */
	HashSet getFieldNames();

	/**
	 * Imports preferences from property file.
	 * @param manager a shared preferences manager instance.
	 * @param source a property group.
	 * @throws PreferenceException if any error occurred along the import.
	 */
	void importPreferences(final PreferenceStore manager, final PropertyGroup source) throws PreferenceException;

	/**
	 * Exports preferences to the property file.
	 * @param manager a shared preferences manager instance.
	 * @param target a property group.
	 */
	void exportPreferences(final PreferenceStore manager, final PropertyGroup target);
}
