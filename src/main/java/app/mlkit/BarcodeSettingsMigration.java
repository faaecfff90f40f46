package app.mlkit;

import android.content.Context;
import android.content.SharedPreferences;

import app.cf.CounterPair;

import com.milerio.android.bluescanner.TApplicationBase;
import com.milerio.android.bluescanner.office.R;

import app.prefs.PrefType;
import app.prefs.PreferenceFilterBase;
import app.prefs.PreferenceStore;

import java.util.Properties;

import app.scan.ReadMode;
import app.util.EnumResolver;

import app.scan4.Dispatcher;

//Barcode settings migration, changes:
//	1. rename detection mode (OLD_KEY_MODE) --> read mode
//	2. removed camera quality (OLD_KEY_CAMERAQUALITY)
//	3. Select mode changed MULTIPLE/SINGLE to MANUAL and FIRST/FIRST_SINGLE to AUTO
//	4. renamed time to wait after single decode (OLD_KEY_FIRSTSINGLETIME) to auto-confirm time
public final class BarcodeSettingsMigration extends PreferenceFilterBase {

	/**
	 * Keys and values from settings versions below 3. They are kept only so older stores and
	 * imports can be converted.
	 */
	private static final String OLD_KEY_MODE = "mlkit_detection_mode";
	private static final String OLD_KEY_FIRSTSINGLETIME = "mlkit_firstsingle_waittime_preference";
	private static final String OLD_KEY_SELECTMODE_MULTIPLE = "MULTIPLE";
	private static final String OLD_KEY_SELECTMODE_SINGLE = "SINGLE";
	private static final String OLD_KEY_SELECTMODE_FIRST = "FIRST";
	private static final String OLD_KEY_SELECTMODE_FIRSTSINGLE = "FIRST_SINGLE";
	private static final String OLD_KEY_CAMERAQUALITY = "mlkit_camera_quality";

	public BarcodeSettingsMigration(final TApplicationBase context, final CounterPair[] fields) {
		super(context, fields);
	}

	@Override
	public final int getVersion() {
		// The upgrade steps branch on version < 2 and version < 3. The module declares its fields
		// with 3 as well.
		return 3;
	}

	@Override
	public final String getName() {
		return "mlkit";
	}

	@Override
	@SuppressWarnings("SwitchIntDef")
	public final void onUpgrade(final int version, final PreferenceStore store) {
		final Context context = (Context) store.context;
		final SharedPreferences sp = (SharedPreferences) store.preferences;
		if (version < 2) {
			// 1. transform old detection mode preference to read mode
			if (sp.contains(OLD_KEY_MODE)) {
				final CounterPair oldKeyMode = new CounterPair(OLD_KEY_MODE, PrefType.STRING, 0, 3);
				final CounterPair keyMode = new CounterPair("mlkit_read_mode", PrefType.STRING, 0, 3);

				final ReadMode defaultMode = EnumResolver.parseEnum(ReadMode.class, context.getString(R.string.mlkit_default_read_mode), ReadMode.STANDARD);
				final String prefValue = (String) oldKeyMode.read(sp, null);
				// An unparsable old detection mode falls back to the default read mode.
				final ReadMode mode = EnumResolver.parseEnum(ReadMode.class, prefValue, defaultMode);
				keyMode.write(store.getEditor(), mode.name());
				// The old key is removed only after the new key has been written.
				store.getEditor().remove(OLD_KEY_MODE);
			}
			// 2. remove old camera quality preference
			if (sp.contains(OLD_KEY_CAMERAQUALITY)) {
				store.getEditor().remove(OLD_KEY_CAMERAQUALITY);
			}
		}
		// 3. transform old key select mode preference from MULTIPLE/SINGLE/FIRST/FIRST_SINGLE to MANUAL/AUTO
		//	  transform wait time setting key name
		if (version < 3) {
			if(sp.contains("mlkit_select_mode")) {
				CounterPair selectModeCounter = null;
				// If the module's field list lacks this key, selectModeCounter stays null and the
				// read below throws.
				for(CounterPair cp: fields) {
					if(cp.key.equals("mlkit_select_mode")) {
						selectModeCounter = cp;
						break;
					}
				}
				final SelectMode defaultMode = EnumResolver.parseEnum(
						SelectMode.class,
						context.getString(R.string.mlkit_default_select_mode),
						SelectMode.AUTO);
				final String prefValue = (String) selectModeCounter.read(sp, null);
				SelectMode mode = null;
				// A null prefValue throws in this string switch. Any value other than the four
				// legacy names leaves mode null, and null is then passed to parseEnum with
				// defaultMode as the fallback.
				switch (prefValue){
					case OLD_KEY_SELECTMODE_MULTIPLE:
					case OLD_KEY_SELECTMODE_SINGLE:
						mode = SelectMode.MANUAL;
						break;
					case OLD_KEY_SELECTMODE_FIRST:
					case OLD_KEY_SELECTMODE_FIRSTSINGLE:
						mode = SelectMode.AUTO;
						break;
				}
				selectModeCounter.write(store.getEditor(),
										EnumResolver.parseEnum(SelectMode.class, mode == null ? null : mode.name(), defaultMode).name());
			}

			if(sp.contains(OLD_KEY_FIRSTSINGLETIME)) {
				// Runs only when the old wait-time key is still present.
				replaceLegacyField(store, "mlkit_singleresult_auto_confirmation_time", OLD_KEY_FIRSTSINGLETIME);
			}
		}
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public final void onImportLegacy(final Context context, final int version, final Dispatcher dispatcher) {
		// legacy keys and values of the imported properties are migrated in place
		final Properties properties = (Properties) dispatcher.target;
		// These mirror onUpgrade but act on imported Properties holding type-encoded strings. Each
		// step has its own try, so one bad value does not stop the others.
		if (version < 2) {
			// 1. transform old detection mode to read mode
			if (properties.containsKey(OLD_KEY_MODE)) {
				// If anything throws, OLD_KEY_MODE stays in the properties, because it is removed
				// only after the new value is set.
				try {
					final ReadMode defaultMode = EnumResolver.parseEnum(ReadMode.class, context.getString(R.string.mlkit_default_read_mode), ReadMode.STANDARD); 
					final String prefValue = (String) dispatcher.readTypedValue(OLD_KEY_MODE);
					final ReadMode mode = EnumResolver.parseEnum(ReadMode.class, prefValue, defaultMode);
					// The value is encoded with its type so it matches the format that
					// readTypedValue decodes.
					properties.setProperty("mlkit_read_mode", Dispatcher.encodeTypedValue(PrefType.STRING, mode.name()));
					properties.remove(OLD_KEY_MODE);
				} catch (final Exception exception) {
					// invalid legacy value is ignored
				}
			}
			// 2. remove old camera quality preference
			if (properties.containsKey(OLD_KEY_CAMERAQUALITY)) {
				properties.remove(OLD_KEY_CAMERAQUALITY);
			}
		}
		// transform old key select mode preference from MULTIPLE/SINGLE/FIRST/FIRST_SINGLE to MANUAL/AUTO
		// transform wait time setting key name
		if (version < 3) {
			// 1. select mode
			if(properties.containsKey("mlkit_select_mode")) {
				// A null from readTypedValue makes the switch throw. It is caught here, and the
				// imported select mode stays unchanged.
				try {
					final SelectMode defaultMode = EnumResolver.parseEnum(
							SelectMode.class,
							context.getString(R.string.mlkit_default_select_mode),
							SelectMode.AUTO);
					final String prefValue = (String) dispatcher.readTypedValue("mlkit_select_mode");
					SelectMode mode = null;
					switch (prefValue){
						case OLD_KEY_SELECTMODE_MULTIPLE:
						case OLD_KEY_SELECTMODE_SINGLE:
							mode = SelectMode.MANUAL;
							break;
						case OLD_KEY_SELECTMODE_FIRST:
						case OLD_KEY_SELECTMODE_FIRSTSINGLE:
							mode = SelectMode.AUTO;
							break;
					}
					properties.setProperty("mlkit_select_mode",
										   Dispatcher.encodeTypedValue(PrefType.STRING, 
										   							   EnumResolver.parseEnum(SelectMode.class,
										   							   								mode == null ? null : mode.name(),
										   							   								defaultMode)
										   							   .name()));
				} catch (final Exception exception) {
					// invalid legacy value is ignored
				}
			}
			// 2. singleresult time
			if (properties.containsKey(OLD_KEY_FIRSTSINGLETIME)) {
				try {
					// A non-Integer value throws ClassCastException and a null throws on unboxing.
					// Both are caught, and the old key is kept.
					final int prefValue = (Integer) dispatcher.readTypedValue(OLD_KEY_FIRSTSINGLETIME);
					properties.setProperty("mlkit_singleresult_auto_confirmation_time", Dispatcher.encodeTypedValue(PrefType.INTEGER, prefValue));
					properties.remove(OLD_KEY_FIRSTSINGLETIME);
				} catch (final Exception exception) {
					// invalid legacy value is ignored
				}
			}
		}
	}
}
