/*
 * Static helpers shared by the app: a table mapping key codes to label resources, a flat copy of
 * one asset folder to disk, date-time formatting, lenient integer parsing, and file-name cleanup.
 * getKeyLabel depends on parseIntOrZero and on the table's first entry holding the "none" label.
 * The file-name helpers build on each other, with stripCopySuffix using splitExtension to keep the
 * extension while removing a trailing " (n)" copy index.
 */
package app.camera;

import keys.KeyCodeLabel;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;

public abstract class MiscUtils {

	/**
	 * getKeyLabel searches this table in order and returns the first match, and it reads entry 0
	 * as the fallback label, so KEYCODE_UNKNOWN must stay first.
	 */
	public static final KeyCodeLabel[] KEY_CODES = {
		new KeyCodeLabel(KeyEvent.KEYCODE_UNKNOWN, R.string.keycode_label_NONE, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_VOLUME_UP, R.string.keycode_label_VOLUME_UP, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_VOLUME_DOWN, R.string.keycode_label_VOLUME_DOWN, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_ENTER, R.string.keycode_label_ENTER, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_TAB, R.string.keycode_label_TAB, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_SPACE, R.string.keycode_label_SPACE, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DEL, R.string.keycode_label_DEL, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_ESCAPE, R.string.keycode_label_ESCAPE, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F1, R.string.keycode_label_F1, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F2, R.string.keycode_label_F2, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F3, R.string.keycode_label_F3, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F4, R.string.keycode_label_F4, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F5, R.string.keycode_label_F5, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F6, R.string.keycode_label_F6, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F7, R.string.keycode_label_F7, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F8, R.string.keycode_label_F8, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F9, R.string.keycode_label_F9, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F10, R.string.keycode_label_F10, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F11, R.string.keycode_label_F11, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_F12, R.string.keycode_label_F12, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_NUMPAD_ENTER, R.string.keycode_label_NUMPAD_ENTER, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DPAD_UP, R.string.keycode_label_DPAD_UP, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DPAD_DOWN, R.string.keycode_label_DPAD_DOWN, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DPAD_LEFT, R.string.keycode_label_DPAD_LEFT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DPAD_RIGHT, R.string.keycode_label_DPAD_RIGHT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_DPAD_CENTER, R.string.keycode_label_DPAD_CENTER, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_MOVE_HOME, R.string.keycode_label_MOVE_HOME, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_MOVE_END, R.string.keycode_label_MOVE_END, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_PAGE_UP, R.string.keycode_label_PAGE_UP, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_PAGE_DOWN, R.string.keycode_label_PAGE_DOWN, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_INSERT, R.string.keycode_label_INSERT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_FORWARD_DEL, R.string.keycode_label_FORWARD_DEL, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_CLEAR, R.string.keycode_label_CLEAR, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_SHIFT_LEFT, R.string.keycode_label_SHIFT_LEFT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_SHIFT_RIGHT, R.string.keycode_label_SHIFT_RIGHT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_ALT_LEFT, R.string.keycode_label_ALT_LEFT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_ALT_RIGHT, R.string.keycode_label_ALT_RIGHT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_CTRL_LEFT, R.string.keycode_label_CTRL_LEFT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_CTRL_RIGHT, R.string.keycode_label_CTRL_RIGHT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_META_LEFT, R.string.keycode_label_META_LEFT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_META_RIGHT, R.string.keycode_label_META_RIGHT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_FUNCTION, R.string.keycode_label_FUNCTION, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_SYSRQ, R.string.keycode_label_SYSRQ, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BREAK, R.string.keycode_label_BREAK, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BACK, R.string.keycode_label_BACK, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_FORWARD, R.string.keycode_label_FORWARD, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_MENU, R.string.keycode_label_MENU, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_SETTINGS, R.string.keycode_label_SETTINGS, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_FOCUS, R.string.keycode_label_FOCUS, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.keycode_label_BUTTON_A, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.keycode_label_BUTTON_B, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_C, R.string.keycode_label_BUTTON_C, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.keycode_label_BUTTON_X, 3), 
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.keycode_label_BUTTON_Y, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_Z, R.string.keycode_label_BUTTON_Z, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_L1, R.string.keycode_label_BUTTON_L1, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_R1, R.string.keycode_label_BUTTON_R1, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_L2, R.string.keycode_label_BUTTON_L2, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_R2, R.string.keycode_label_BUTTON_R2, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_THUMBL, R.string.keycode_label_BUTTON_THUMBL, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.keycode_label_BUTTON_THUMBR, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_START, R.string.keycode_label_BUTTON_START, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_SELECT, R.string.keycode_label_BUTTON_SELECT, 3),
		new KeyCodeLabel(KeyEvent.KEYCODE_BUTTON_MODE, R.string.keycode_label_BUTTON_MODE, 3),
		new KeyCodeLabel(228, R.string.keycode_label_12, 3),
		
		new KeyCodeLabel(10027, R.string.keycode_label_BUTTON_ZEBRA_BLUE, 3),
		new KeyCodeLabel(10028, R.string.keycode_label_BUTTON_ZEBRA_ORANGE, 3),
		new KeyCodeLabel(10029, R.string.keycode_label_BUTTON_ZEBRA_GREY, 3),
		new KeyCodeLabel(10039, R.string.keycode_label_BUTTON_ZEBRA_DIAMOND, 3),
		new KeyCodeLabel(10030, R.string.keycode_label_BUTTON_ZEBRA_ALT, 3),
		new KeyCodeLabel(10031, R.string.keycode_label_BUTTON_ZEBRA_CONTROL, 3),
		new KeyCodeLabel(10032, R.string.keycode_label_BUTTON_ZEBRA_SHIFT, 3),
		new KeyCodeLabel(10034, R.string.keycode_label_BUTTON_ZEBRA_KEYBOARD, 3),
		new KeyCodeLabel(10035, R.string.keycode_label_BUTTON_ZEBRA_TOUCH_CALIBRATE, 3),
		new KeyCodeLabel(10036, R.string.keycode_label_BUTTON_ZEBRA_SCAN, 3),
		new KeyCodeLabel(10037, R.string.keycode_label_BUTTON_ZEBRA_SEARCH, 3)
	};
	
	public static void copyAssets(Context context, String path, File destDir) throws IOException {
		// The mkdirs call runs only when the directory is missing, and failing to create it aborts
		// before any asset is read.
		if(!destDir.exists() && !destDir.mkdirs()) {
			throw new IOException("cannot create directory");
		}
		
		AssetManager assets = context.getAssets();
		String[] files = assets.list(path);
		// Each listed entry is copied to a file of the same name directly under destDir, without
		// recursing, and an existing file of that name is overwritten.
		for(String file: files) {
			String absolutePath = path + "/" + file;
			File dest = new File(destDir, file);
			
			// The input is opened before the output, and the nested finally blocks close both
			// streams even when a write fails, or close the input alone if the output cannot be
			// opened.
			InputStream in = assets.open(absolutePath);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					//copy bytes from in to out
					byte[] buf = new byte[1024];
					int sizeRead = 0;
					while((sizeRead = in.read(buf)) != -1) {
						out.write(buf, 0, sizeRead);
					}
					
					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
	
	public static String formatDateTime(long timestamp) {
		// Uses a short date and a medium time in the default locale and time zone;
		// DateFormat.format accepts the long as epoch milliseconds.
		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		Calendar cal = Calendar.getInstance();
		formatter.setCalendar(cal);
		String result = formatter.format(timestamp);
		return result;
	}

	public static int parseIntOrZero(String value) {
		int result = 0;
		// Null or empty text gives 0 and so does any unparseable text: "42" gives 42, but " 42"
		// and "99999999999" both give 0, since parseInt does not trim and rejects values beyond
		// int range.
		if(!TextUtils.isEmpty(value)) {
			try{
				result = Integer.parseInt(value);
			}catch(NumberFormatException e){
				result = 0;	
			}
		}
		return result;
	}
	
	public static String getKeyLabel(int configuredLabelValue,
			Context context, String keyCode) {
		int keyCodeInt = 0;
		try {
			// Unparseable or empty key codes arrive here as 0, the same value as KEYCODE_UNKNOWN,
			// so they fall to the configured-label branch below.
			keyCodeInt =  parseIntOrZero(keyCode);
		} catch(NumberFormatException e) {
			//EMPTY
		}
		int pos = -1;
		for(int i = 0; i < MiscUtils.KEY_CODES.length; ++i) {
			if(keyCodeInt == MiscUtils.KEY_CODES[i].keyCode) {
				pos = i;
				break;
			}
		}
		String result = null;
		// A nonzero code found in the table takes its label: "24" gives the volume-up label. A
		// nonzero code not in the table, such as "9999", is formatted into the generic "other"
		// string. For code 0, a nonzero configuredLabelValue resource is used, otherwise the
		// "none" label of entry 0.
		if(keyCodeInt != KeyEvent.KEYCODE_UNKNOWN) {
			if(pos != -1) {
				result = MiscUtils.KEY_CODES[pos].getLabel(context);
			} else {
				result = context.getString(R.string.keycode_label_OTHER, String.valueOf(keyCodeInt));
			}
		} else if(configuredLabelValue != 0) {
			result = context.getString(configuredLabelValue);
		} else {
			result = context.getString(MiscUtils.KEY_CODES[0].labelResId);
		}
		return result;
	}
	
	public static String sanitizeFileName(String fileName) {
		String result = null;
		if(!TextUtils.isEmpty(fileName)) {
			// Removes the characters \ / : * ? " < > |, so "a:b?.txt" becomes "ab.txt".
			result = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
		}
		// Null input, empty input or a name made only of removed characters, like "???", all give
		// "unnamed".
		if(TextUtils.isEmpty(result)) {
			result = "unnamed";
		}
		return result;
	}
	
	public static String[] splitExtension(String fileName) {
		String[] result = null;
		if(fileName != null) {
			result = new String[]{fileName, ""};
			// The split is at the last dot and the extension keeps that dot: "report.tar.gz" gives
			// "report.tar" and ".gz", ".hidden" gives "" and ".hidden", and a name with no dot
			// gives the name and "". Null input returns null.
			int pos = fileName.lastIndexOf(".");
			if(pos != -1) {
				result[0] = fileName.substring(0, pos);
				result[1] = fileName.substring(pos);
			}
		}
		return result;
	}
	
	public static String stripCopySuffix(String name) {
		String result = name;
		String ext = null;
		if(name != null) {
			// separate extension
			String[] nameSplit = splitExtension(name);
			ext = nameSplit[1];
			name = nameSplit[0];
			
			// remove copy index
			if(name.endsWith(")")) {
				// For "photo (2).jpg" the base "photo (2)" has " (" at index 5, the text between
				// index 7 and the closing parenthesis is "2", and the result is "photo.jpg".
				int pos = name.lastIndexOf(" (");
				if(pos != -1) {
					try {
						// The text in parentheses only has to parse as an int, so "(-3)" is
						// stripped too, while "(a)" or "()" throws and leaves the original name,
						// extension included, unchanged.
						Integer.parseInt(name.substring(pos + 2, name.length() - 1));
						result = name.substring(0, pos) + ext;
					} catch(NumberFormatException e) {
						//EMPTY
					}
				}
			}
		}
		return result;
	}
}
