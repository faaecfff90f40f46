package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import app.common.TaskHolder;
import app.logging.Logger;
import app.util.EnumResolver;
import com.milerio.android.preference.MultiSelectListPreference;
import feedback.PropertyGroup;
import app.prefs.PreferenceStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Abstract Preferences Filter base implementation.
 */
abstract public class PreferencesFilterBase implements PreferenceFilter {

    public static final Logger LOG = PreferencesAdmin.log;

    public static String join(String path, String name) {
        return path + "." + name;
    }

    public static void renameProperty(Properties prop, String newName, String oldName) {
        String val = prop.getProperty(oldName);
        if (val != null) {
            prop.setProperty(newName, val);
            prop.remove(oldName);
        }
    }

    public final String name;
    public final HashMap<String, TypedName> fieldMap;
    public final HashSet<String> cachedKeys;
    // store the current version of the filter here.
    // it is used to check if a filter migration should be performed.
    public final int version;
    public final String versionField;
    // holds the preference resource ids whose default values are set in init.
    public final HashSet<Integer> defaultResIds;

    /**
     * Public constructor.
     *
     * @param sName       The filter name.
     * @param iVersion    The version number of this preference filter implementation.
     *                    When changing the implementation and this version is incremented, the
     *                    filter's migrate method will be invoked when it is first used.
     * @param sVersionTag The preference ID used to store version information internally.
     *                    The tag name should be unique.
     */
    public PreferencesFilterBase(String sName, int iVersion, String sVersionTag) {
        name = sName;
        fieldMap = new HashMap<>();
        cachedKeys = new HashSet<>();

        versionField = sVersionTag;
        version = iVersion;

        defaultResIds = new HashSet<>();

        // The version field is registered as DT_INT with the current version as default, so
        // exporting a store that lacks it still writes the current version. The map is new here,
        // so the duplicate check cannot fire.
        try {
            addFieldWithDefault(versionField, DataType.DT_INT, String.valueOf(version));
        } catch (PreferenceException e) {
            LOG.logWithCallback("Internal Error: Cannot create version info field '%s'.",
                    e, versionField);
        }
    }

    /**
     * Get the list of field names that are supported by this filter.
     */
    @NonNull
    @Override
    public final HashSet<String> getFieldNames() {
        // Filled only on the first call while empty, so fields registered afterwards are not
        // returned; every field must be added before the first import or export. The live set is
        // returned, not a copy.
        if (cachedKeys.isEmpty()) {
            cachedKeys.addAll(fieldMap.keySet());
        }

        return cachedKeys;
    }

    /**
     * Get the name of the preference filter.
     */
    @NonNull
    @Override
    public final String getName() {
        return name;
    }

    /**
     * Sets the default values of all registered preference resources.
     *
     * @param context The context.
     */
    @Override
    public final void init(@NonNull Context context) {
        // do the standard initialization
        for (int resId : defaultResIds) {
            // readAgain is true, so each resource's defaults are reapplied on every init; the
            // framework only fills keys that have no value yet, so stored values are kept.
            PreferenceManager.setDefaultValues(context, resId, true);
        }
    }

    /**
     * Upgrade the internal storage to the current filter version.
     *
     * @param store The internal preference storage.
     */
    @Override
    public void upgrade(@NonNull PreferenceStore store) {
        boolean bMigrateStorage = false;
        boolean bMigrateFile = false;
        SharedPreferences prefs = store.preferences;

        // Storage migration needs an older version and existing data; a fresh empty store only
        // gets the version stamp. A missing or unreadable version reads as -1. Example: stored
        // "3", filter version 4, other keys present: migrateStorage runs, then "4" is written.
        int iStoredVer = readStoredVersion(store);
        boolean bIsEmpty = prefs.getAll().size() == 0;
        if (iStoredVer != version && !bIsEmpty) {
            bMigrateStorage = true;
        }

        iStoredVer = readStoredVersion(store);
        if (iStoredVer != version) {
            bMigrateFile = true;
        }

        // Migration runs before the new version is written, so it still sees the old version
        // value.
        if (bMigrateStorage) {
            migrateStorage(store);
        }
        if (bMigrateFile) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(versionField, String.valueOf(version));
            // commit is synchronous, so a following readStoredVersion returns the new value.
            editor.commit();
        }
    }

    /**
     * Copy the internal preferences map into the external property group.
     *
     * @param office The internal preference storage.
     * @param group  The external property group.
     */
    @Override
    public final void exportPreferences(@NonNull PreferenceStore office, @NonNull PropertyGroup group) {
        LOG.info("PreferencesFilter_Base.fromInternalToFile: IN");

        HashSet<String> keys = getFieldNames();
        Properties prop = group.properties;
        SharedPreferences prefs = office.preferences;

        for (String field : keys) {
            // check if the store contains the field
            if (prefs.contains(field)) {
                final TypedName type = fieldMap.get(field);
                if (type != null) {
                    LOG.info("PreferencesFilter_Base.fromInternalToFile: FIELD: '%1$s', DT: '%2$s'", field, type.type);
                    final String sDefault = null;
                    // Numeric fields are kept as strings in storage and exported unchanged; a
                    // missing string value becomes an empty property.
                    switch (type.type) {
                        case DT_STRING:
                        case DT_TIME:
                        case DT_INT: {
                            String sVal = prefs.getString(field, sDefault);
                            prop.setProperty(field, sVal != null ? sVal : "");
                            break;
                        }
                        case DT_LONG: {
                            String sVal = prefs.getString(field, sDefault);
                            prop.setProperty(field, sVal != null ? sVal : "");
                            break;
                        }
                        case DT_FLOAT: {
                            String sVal = prefs.getString(field, sDefault);
                            prop.setProperty(field, sVal != null ? sVal : "");
                            break;
                        }
                        case DT_BOOLEAN: {
                            final boolean bDefault = false;
                            // Booleans export as "true" or "false".
                            String sVal = prefs.contains(field) ? String.valueOf(prefs.getBoolean(field, bDefault)) : null;
                            prop.setProperty(field, sVal != null ? sVal : "");
                            break;
                        }
                        case DT_STRINGSET: {
                            // create a String representation and copy it to the property
                            String sVal = prefs.getString(field, sDefault);
                            // The list-preference serialization is parsed and rewritten as a
                            // semicolon-joined list.
                            HashSet<String> strings = sVal != null ? MultiSelectListPreference.stringToSet(sVal) : null;
                            String sJoined = strings != null ? EnumResolver.joinSemicolon(strings) : "";
                            prop.setProperty(field, sJoined != null ? sJoined : "");
                            break;
                        }
                        case DT_STRINGSET_API_V11: {
                            // create a String representation and copy it to the property
                            Set<String> strings = prefs.getStringSet(field, new HashSet<>());
                            String sJoined = EnumResolver.joinSemicolon(strings);
                            prop.setProperty(field, sJoined != null ? sJoined : "");
                            break;
                        }
                    }
                }
            } else { // not found: check if a default value is available
                // Absent fields are exported only when a default was registered; fields added with
                // addField are left out of the file.
                if (fieldMap.containsKey(field)) {
                    TypedName v = fieldMap.get(field);
                    if (v != null && v.name != null) {
                        prop.setProperty(field, v.name);
                    }
                }
            }
        }
        LOG.info("PreferencesFilter_Base.fromInternalToFile: standard fields copied");

        // Runs after the standard fields, so a subclass can overwrite any of them in the same
        // Properties.
        exportCustomFields(office, group);
        LOG.info("PreferencesFilter_Base.fromInternalToFile: custom fields copied");

        LOG.info("PreferencesFilter_Base.fromInternalToFile: OUT");
    }

    /**
     * Copy the internal preferences map into the external property group.
     *
     * @param office The preference storage.
     * @param group  The external property group.
     */
    public void exportCustomFields(@NonNull PreferenceStore office, @NonNull PropertyGroup group) {
        // Default implementation do nothing by default.
    }

    /**
     * Import the external properties into the internal preference storage.
     *
     * @param office The preference storage.
     * @param group  The external property group.
     */
    @Override
    public void importPreferences(@NonNull PreferenceStore office, @NonNull PropertyGroup group)
            throws PreferenceException {
        LOG.info("PreferencesFilter_Base.fromFileToInternal: IN");

        Properties prop = group.properties;
        TaskHolder h = new TaskHolder(15, office.preferences);

        // copy the general fields
        HashSet<String> keys = getFieldNames();

        boolean bMigrateFile = false;
        boolean bMigrateStorage = false;

        // File migration needs an older version and a non-empty file. A missing or non-numeric
        // version reads as -1 and counts as older.
        int v = readFileVersion(prop);
        if (v != version && !prop.isEmpty()) {
            bMigrateFile = true;
        }

        v = readFileVersion(prop);
        if (v != version) {
            bMigrateStorage = true;
        }

        // migrateFile runs before the copy loop so the keys it produces are imported.
        if (bMigrateFile) {
            migrateFile(prop);
        }
        // The version property is forced to the current version; since versionField is a
        // registered field, the loop below stores it. Example: file version "2", filter version 4:
        // migrateFile runs, then "4" is imported.
        if (bMigrateStorage) {
            String val = String.valueOf(version);
            prop.setProperty(versionField, val);
        }

        // Only registered fields present in the file are written; stored fields missing from the
        // file stay unchanged and unknown file keys are ignored.
        for (String key : keys) {
            if (prop.containsKey(key)) {
                // get the field type of this field
                final TypedName type = fieldMap.get(key);
                if (type != null) {
                    LOG.info("PreferencesFilter_Base.fromFileToInternal: FIELD: '%1$s', DT: '%2$s'", key, type.type);
                    switch (type.type) {
                        case DT_STRING:
                        case DT_TIME:
                        case DT_INT: {
                            String val = prop.getProperty(key);
                            h.getEditor().putString(key, val);
                            break;
                        }
                        case DT_LONG: {
                            String val = prop.getProperty(key);
                            h.getEditor().putString(key, val);
                            break;
                        }
                        case DT_FLOAT: {
                            String val = prop.getProperty(key);
                            h.getEditor().putString(key, val);
                            break;
                        }
                        // special handling of StringSet preferences: E.g. read in the string representation
                        // of the set and parse this into a set object for use in the preference system.
                        case DT_STRINGSET: {
                            String val = prop.getProperty(key);

                            // parse into a string set
                            HashSet<String> set = null;
                            if (val != null) {
                                set = new HashSet<>();
                                // split drops trailing empty parts, and an empty value yields a
                                // set holding one empty string; elements containing ';' cannot be
                                // represented.
                                Collections.addAll(set, val.split(";"));
                            }

                            // write the serialized set to the editor
                            String serialized = MultiSelectListPreference.setToString(set);
                            h.getEditor().putString(key, serialized);
                            break;
                        }
                        case DT_STRINGSET_API_V11: {
                            String val = prop.getProperty(key);

                            // parse into a string set
                            HashSet<String> set = null;
                            if (val != null) {
                                set = new HashSet<>();
                                Collections.addAll(set, val.split(";"));
                            }

                            // write the set to the editor
                            h.getEditor().putStringSet(key, set);
                            break;
                        }
                        case DT_BOOLEAN: {
                            String val = prop.getProperty(key);
                            h.setBooleanPreference(key, val);
                            break;
                        }
                    }
                }
            }
        }
        LOG.info("PreferencesFilter_Base.fromFileToInternal: standard fields copied");

        // copy custom fields (if required)
        importCustomFields(office, group);
        LOG.info("PreferencesFilter_Base.fromFileToInternal: custom fields copied");

        // commit on the deferred editor (if initialized)
        SharedPreferences.Editor editor = (SharedPreferences.Editor) h.extra;
        // Committed after the custom fields; if an exception escapes earlier, this commit and
        // onImportFinished are skipped.
        if (editor != null) {
            editor.commit();
            h.extra = null;
        }

        // Runs after the commit, so overrides see the imported values in storage.
        onImportFinished();

        LOG.info("PreferencesFilter_Base.fromFileToInternal: OUT");
    }

    /**
     * Import the external properties into the internal preference storage.
     *
     * @param office The preference storage.
     * @param group  The external property group.
     */
    public void importCustomFields(@NonNull PreferenceStore office, @NonNull PropertyGroup group) {
        // Default implementation do nothing by default.
    }

    /**
     * Add a preference field to the internal map.
     *
     * @param val  The field name.
     * @param type The field data type.
     * @throws PreferenceException if the field was already added.
     */
    public final void addField(@NonNull DataType type, @NonNull String val)
            throws PreferenceException {
        // Duplicate names are rejected. This method takes the type before the name, unlike
        // addFieldWithDefault.
        if (fieldMap.containsKey(val)) {
            throw new PreferenceException("Internal Exception: Preference filter '"
                    + name + "' already contains field '" + val + "'.");
        }
        // A null default means the field is not exported while absent from storage.
        fieldMap.put(val, new TypedName(type, null));
    }

    /**
     * Add a preference field with a default value to the map.
     *
     * @param val        The field name.
     * @param type       The field data type.
     * @param defaultVal The default value.
     * @throws PreferenceException if the field was already added.
     */
    public final void addFieldWithDefault(@NonNull String val, @NonNull DataType type,
                                          @NonNull String defaultVal)
            throws PreferenceException {
        if (fieldMap.containsKey(val)) {
            throw new PreferenceException("Internal Exception: Preference filter '"
                    + name + "' already contains field '" + val + "'.");
        }
        fieldMap.put(val, new TypedName(type, defaultVal));
    }

    /**
     * Invoked as last activity in {@link #importPreferences(PreferenceStore, PropertyGroup)} after
     * all preferences were imported.
     */
    public void onImportFinished() {
        // do nothing by default
    }

    /**
     * Invoked by {@link #upgrade(PreferenceStore)} when the stored version differs from the
     * filter version and the storage is not empty.
     * <p>
     * Implementations must migrate preferences away that have no longer unique keys now and
     * that are not valid any more. In either case a new field with a unique key must be added.
     * <p>
     * Use {@link #replaceLegacyField(PreferenceStore, String, String)}
     * to perform a migration that changes the key name of the preference.
     */
    public abstract void migrateStorage(@NonNull PreferenceStore office);

    /**
     * Invoked by {@link #importPreferences(PreferenceStore, PropertyGroup)} when the file version
     * differs from the filter version and the file is not empty.
     * <p>
     * Implementations must migrate property values from the old file that have no longer unique
     * keys now. In either case a new field with a unique key must be added.
     */
    public abstract void migrateFile(@NonNull Properties prop);

    /**
     * Add a preference resource whose default values are set in init.
     *
     * @param resId The preference XML resource id.
     */
    public final void addResourceId(int resId) {
        defaultResIds.add(resId);
    }

    /**
     * Read the storage version.
     */
    public final int readStoredVersion(PreferenceStore store) {
        int build = -1;
        // read String value and parse int
        String sNum = store.preferences.getString(versionField, null);
        // The version is stored as a string; -1 is passed as the fallback for a missing value.
        build = EnumResolver.parseInteger(sNum, build);
        return build;
    }

    /**
     * Read the file version.
     */
    public final int readFileVersion(Properties prop) {
        // fetch the version string, default to "-1" and
        // try to parse into a numeric value, revert to -1 on failure
        int iRet = -1;

        try {
            // A missing version defaults to "-1"; non-numeric text is caught and also yields -1.
            String s = prop.getProperty(versionField, "-1");
            iRet = Integer.parseInt(s);
        } catch (NumberFormatException t) {
            // keep the default version
        }

        return iRet;
    }

    /**
     * Migrate the legacy field (sFieldLegacy) to the new field (sField) if
     * the legacy field is present in the internal preferences.
     * The legacy value is read and written using the data type of the new field;
     * the legacy field is removed afterwards.
     *
     * @param office      The preference storage.
     * @param field       The name of the new field (must be defined)
     * @param fieldLegacy The name of the legacy field.
     */
    public final void replaceLegacyField(@NonNull PreferenceStore office,  // NOSONAR
                                         @NonNull String field,
                                         @NonNull String fieldLegacy) {
        // param check
        if (field.equals(fieldLegacy)) {
            // Equal names are rejected because the same key would be both rewritten and removed.
            throw new IllegalArgumentException("Parameters sField and sFieldLegacy must not be equal: '" + field + "'.");
        }

        // check if the legacy field exists at all
        if (office.preferences.contains(fieldLegacy)) {
            // init the defer object
            TaskHolder h = new TaskHolder(15, office.preferences);
            final String sDefault = null;
            final boolean bDefault = false;

            // check if the new field is defined
            final TypedName typeNew = fieldMap.get(field);
            if (typeNew != null) {
                // read the old value dynamically in the new field
                try {
                    LOG.info("PreferencesFilter_Base.replaceLegacyField: FIELD_LEGACY: '%1$s', FIELD: '%2$s', DT: '%3$s'", fieldLegacy, field, typeNew.type);
                    // Legacy numeric values must be stored as strings; getString throws
                    // ClassCastException otherwise, and that exception is not caught here.
                    switch (typeNew.type) {
                        case DT_STRING:
                        case DT_TIME:
                        case DT_INT: {
                            String val = ((SharedPreferences) h.target).getString(fieldLegacy, sDefault);
                            h.getEditor().putString(field, val);
                            break;
                        }
                        case DT_LONG: {
                            String val = ((SharedPreferences) h.target).getString(fieldLegacy, sDefault);
                            h.getEditor().putString(field, val);
                            break;
                        }
                        case DT_FLOAT: {
                            String val = ((SharedPreferences) h.target).getString(fieldLegacy, sDefault);
                            h.getEditor().putString(field, val);
                            break;
                        }
                        case DT_BOOLEAN: {
                            String sVal = ((SharedPreferences) h.target).contains(fieldLegacy)
                                    ? String.valueOf(((SharedPreferences) h.target).getBoolean(fieldLegacy, bDefault))
                                    : null;
                            h.setBooleanPreference(field, sVal);
                            break;
                        }
                        case DT_STRINGSET: {
                            // create a String representation and copy it to the property
                            String sVal = ((SharedPreferences) h.target).getString(fieldLegacy, sDefault);
                            HashSet<String> strings = sVal != null ? MultiSelectListPreference.stringToSet(sVal) : null;
                            String sJoined = strings != null ? EnumResolver.joinSemicolon(strings) : "";
                            HashSet<String> setNew = null;
                            if (sJoined != null) {
                                setNew = new HashSet<>();
                                // The set is round-tripped through a semicolon-joined string, so
                                // elements containing ';' are split into several.
                                Collections.addAll(setNew, sJoined.split(";"));
                            }

                            // write the serialized set to the editor
                            String serialized = MultiSelectListPreference.setToString(setNew);
                            h.getEditor().putString(field, serialized);
                            break;
                        }
                        case DT_STRINGSET_API_V11: {
                            // create a String representation and copy it to the property
                            Set<String> strings = ((SharedPreferences) h.target).getStringSet(fieldLegacy, new HashSet<>());
                            String sJoined = EnumResolver.joinSemicolon(strings);
                            HashSet<String> setNew = null;
                            if (sJoined != null) {
                                setNew = new HashSet<>();
                                Collections.addAll(setNew, sJoined.split(";"));
                            }

                            // write the set to the editor
                            h.getEditor().putStringSet(field, setNew);
                            break;
                        }
                    }

                    // remove the old field
                    office.remove(fieldLegacy);

                    // commit the deferred object if initialized
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) h.extra;
                    // Committed after the legacy key is removed; on PreferenceException the
                    // removal and commit are skipped and the legacy key stays.
                    if (editor != null) {
                        editor.commit();
                        h.extra = null;
                    }
                } catch (PreferenceException e) {
                    LOG.warnThrowable("Cannot convert the legacy field '%1$s' to field: '%2$s.",
                            e, fieldLegacy, field);
                }
            } else {
                // Only reached when the legacy key exists, so an unknown new field goes unnoticed
                // while there is nothing to migrate.
                throw new IllegalArgumentException("Invalid or unknown field name: '" + field + "'.");
            }
        }
    }
}
