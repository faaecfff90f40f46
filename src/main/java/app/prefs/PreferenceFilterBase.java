package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.cf.CounterPair;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.scan4.Dispatcher;
import app.prefs.PreferenceStore;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.preference.MultiSelectListPreference;

import feedback.PropertyGroup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/*
 * Base class for all preference filters.
 * This base class ensures an automated import/export of the registered shared preferences of an application.
 */
public abstract class PreferenceFilterBase implements PreferenceFilter {

    public static final Logger LOG = LoggerProvider.getLogger("acl:PrefFilterBase2");

    public final TApplicationBase application;
    /**
     * The preferences this filter imports and exports; each key is used as a String.
     */
    public final CounterPair[] fields;

    /**
     * Ctor.
     *
     * @param application    common application instance.
     * @param preferenceList field definitions.
     */
    public PreferenceFilterBase(final TApplicationBase application, final CounterPair[] preferenceList) {
        this.application = application;
        this.fields = preferenceList;
    }

    /**
     * Final and empty, so subclasses cannot hook into initialization here.
     */
    @Override
    public final void init(Context ctx){
    }

    /**
     * returns an up to date list of shared preferences for this filter.
     * @return a new hash set, therefore this set should be locally cached!
     */
    @Override
    public final HashSet getFieldNames() {
        // Built fresh on each call and always holds the version entry; for example, a filter named
        // "scan" adds "scan_version".
        final HashSet ret = new HashSet();
        ret.add(this.getName() + "_version");
        for (final CounterPair pair : this.fields)
            ret.add(pair.key);
        return ret;
    }

    /**
     * Upgrades the preferences for this filter.
     *
     * @param pm a preferences manager instance.
     */
    @Override
    public final void upgrade(final PreferenceStore pm) {

        // check the internal version:
        final int iVersion = this.getVersion();
        // -1 means no version is stored, so unless getVersion returns -1, a first run calls
        // onUpgrade with -1.
        final int iCurrentVersion = pm.sharedPreferences.getInt(this.getName() + "_version", -1);

        // check the filter is installed against it's own version number:
        if (iCurrentVersion != iVersion) {
            // invoke internal on upgrade:
            this.onUpgrade(iCurrentVersion, pm);

            // store the current version of this filter:
            pm.getEditor().putInt(this.getName() + "_version", iVersion);

            // The version is put only after onUpgrade returns, so an exception there leaves the
            // old version and the upgrade runs again. With autoCommit, the editor is committed
            // synchronously and cleared from the store.
            if (pm.autoCommit) {
                final SharedPreferences.Editor editor = pm.editor;
                if (editor != null) {
                    editor.commit();
                    pm.editor = null;
                }
            }
        }
    }

    /**
     * @see PreferenceFilter#exportPreferences(PreferenceStore, PropertyGroup)
     */
    @Override
    public final void exportPreferences(final PreferenceStore manager, final PropertyGroup target) {

        final Properties tProperties = target.properties;

        final TApplicationBase ta = this.application;

        // Values are read from the application's default shared preferences, not through manager.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ta);

        // start with the given version:
        tProperties.setProperty(this.getName() + "_version", String.valueOf(this.getVersion()));

        // Entries follow the version entry in fields order. Each value is read with the field's
        // default and encoded according to its PrefType.
        for (final CounterPair pair : this.fields) {
            final String sFullFieldName = pair.key;
            LOG.info("Exporting field: " + sFullFieldName);
            final Serializable defValue = (Serializable) pair.getDefaultValue(ta);
            String stringValue = null;
            try {
                stringValue = Dispatcher.encodeTypedValue(pair.type, pair.readValue(prefs, defValue));
            }
            catch (final Exception e) {
                LOG.warnThrowable("Failed to retrieve string value of " + sFullFieldName, e);
            }
            if (stringValue != null)
                tProperties.setProperty(sFullFieldName, stringValue);
        }
    }

    /**
     * @see PreferenceFilter#importPreferences(PreferenceStore, PropertyGroup)
     */
    @Override
    public final void importPreferences(final PreferenceStore manager, final PropertyGroup preferenceGroup) {
        final Properties tProperties = preferenceGroup.properties;
        // Fields are later looked up in dispatcher.properties, after onImportLegacy has been given
        // this dispatcher.
        final Dispatcher dispatcher = new Dispatcher(17, tProperties);
        // check the version of the preference group first:
        final int iVersion = this.getVersion();
        // A missing or non-numeric version stays -1, which triggers the legacy import unless
        // getVersion returns -1.
        int iCurrentVersion = -1;
        try {
            iCurrentVersion = Integer.parseInt(tProperties.getProperty(this.getName() + "_version"));
        }
        catch (final NumberFormatException e) {
        }

        // upgrade required?
        if (iCurrentVersion != iVersion) {
            // start legacy import:
            this.onImportLegacy(manager == null ? (Context) this.application : manager.context, iCurrentVersion, dispatcher);
        }

        final SharedPreferences.Editor edited;
        // Without a manager, values go to a new editor of the default shared preferences.
        if (manager == null) {
            edited = PreferenceManager.getDefaultSharedPreferences(this.application).edit();
        }
        else {
            // ensure edition of manager:
            edited = manager.getEditor();
        }

        // Only fields present in the source are written; absent ones keep their stored values. A
        // field that fails to convert or save is logged and skipped, and the rest are still
        // imported.
        for (final CounterPair pair : this.fields) {
            final String fullName = pair.key;
            final boolean bContains = ((Properties) dispatcher.target).containsKey(fullName);
            if (bContains) {
                try {
                    LOG.info("Importing field: " + fullName);
                    pair.writeValue(edited, dispatcher.readTypedValue(fullName));
                }
                catch (final Exception e) {
                    LOG.warnThrowable("Failed to save preference: name=" + fullName, e);
                }
            }
            else {
                LOG.notice("Property is not in source file: " + fullName);
            }
        }
        // apply() writes asynchronously. The source's version entry is not copied, since it is not
        // one of fields.
        edited.apply();
    }

    public abstract void onImportLegacy(final Context ctx, final int fromVersion, final Dispatcher dispatcher);

    /**
     * Returns an instance version that proves the consistency of its shared preferences.
     */
    public abstract int getVersion();

    /**
     * Called when the stored preference version differs from the filter's version.
     *
     * @param iOldVersion previous preference version.
     * @param pm          target preference manager.
     */
    public abstract void onUpgrade(final int iOldVersion, final PreferenceStore pm);

    /**
     * Replaces a legacy preference key <code>sFieldLegacy</code> with a new preference key.
     * If successful, the legacy key is removed.
     *
     * @param pm            preference manager.
     * @param sField        target preference name.
     * @param sFieldLegacy  a legacy preference name, used in some old app version.
     */
    public final void replaceLegacyField(final PreferenceStore pm, final String sField, final String sFieldLegacy) {
        // Equal names are rejected because the legacy key is removed after copying, which would
        // drop the value just written.
        if (sField.equals(sFieldLegacy))
            throw new IllegalArgumentException("Parameters sField and sFieldLegacy must not be equal: '" + sField + "'.");
        final SharedPreferences prefs = pm.sharedPreferences;
        // Nothing happens when the legacy key is absent, even for an unknown sField; an unknown
        // sField throws only when a legacy value exists.
        if (prefs.contains(sFieldLegacy)) {
            CounterPair preference = null;
            for (final CounterPair entry : this.fields) {
                if (entry.key.equals(sField)) {
                    preference = entry;
                    break;
                }
            }
            if (preference != null) {
                final SharedPreferences.Editor editor = pm.getEditor();
                final PrefType dt = preference.type;
                final Object[] args = new Object[]{
                        sFieldLegacy,
                        sField,
                        dt,
                };
                LOG.info("PreferencesFilter_Base2.replaceLegacyField: FIELD_LEGACY: '%1$s', FIELD: '%2$s', DT: '%3$s'", args);

                final Context ctx = pm.context;
                // The legacy value is read with the field's type and default; for example, INTEGER
                // uses getInt(legacy, default). STRING_SET reads a string, parses it with
                // MultiSelectListPreference.parseValues, and falls back to the default set when
                // the string is absent.
                switch (dt) {
                    case BOOLEAN:
                        boolean b = prefs.getBoolean(sFieldLegacy, (Boolean) preference.getDefaultValue(ctx));
                        preference.writeValue(editor, b);
                        break;
                    case INTEGER:
                        int i = prefs.getInt(sFieldLegacy, (Integer) preference.getDefaultValue(ctx));
                        preference.writeValue(editor, i);
                        break;
                    case STRING:
                        String s = prefs.getString(sFieldLegacy, (String) preference.getDefaultValue(ctx));
                        preference.writeValue(editor, s);
                        break;
                    case STRING_SET: {
                        final Set oldSet = (Set) preference.getDefaultValue(ctx);
                        final String legacyValue = prefs.getString(sFieldLegacy, null);
                        final Set legacySet = legacyValue == null ? null : MultiSelectListPreference.parseValues(legacyValue);
                        preference.writeValue(editor, legacySet != null ? legacySet : oldSet);
                        break;
                    }
                }
                // The legacy key is removed only after the new value has been put in the editor.
                pm.removeKey(sFieldLegacy);
            }
            else {
                throw new IllegalArgumentException("Invalid or unknown preference name: '" + sField + "'.");
            }
        }
    }
}
