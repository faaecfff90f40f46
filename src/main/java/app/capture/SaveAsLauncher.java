package app.capture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.office.R;

import app.util.ExtraKeyBuilder;

import app.common.TaggedHolder;

/**
 * Starts the system create-document picker for a capture result and keeps the pending request's
 * parameters.
 */
public final class SaveAsLauncher
{
	public static final String		SAVE_AS_PARAMS_KEY	= ExtraKeyBuilder.buildKey(SaveAsLauncher.class,
																	"SAVE_AS_PARAMS");

	public final ActivityResultLauncher<Intent>	launcher;
	public SaveAsParams					params;

	/**
	 * Constructs a <i>SaveAsLauncher</i> instance.
	 * <p>
	 * The following state is restored from the saveInstanceState bundle:
	 * <ul>
	 * <li>pending save as request parameters</li>
	 * </ul>
	 * </p>
	 * 
	 * @param context
	 *            the context to be used to display toasts
	 * @param host
	 *            the FragmentActivity providing the embedded activity result
	 *            launcher
	 * @param callback
	 *            the callback to be notified about the save as result
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	public SaveAsLauncher(final AppCompatActivity context, final AppCompatActivity host,
			final SaveAsCallback callback, final Bundle savedInstanceState)
	{
		// The bundle is null on first creation, and params then stays null until startSaveAs sets
		// it.
		if (savedInstanceState != null)
		{
			params = savedInstanceState.getParcelable(SAVE_AS_PARAMS_KEY);
		}

		launcher = host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				new TaggedHolder(this, context, callback, 20, false));
	}

	/**
	 * Starts the "CREATE_DOCUMENT" activity to choose the location and file name for the capture
	 * result
	 * 
	 * @param context
	 *            the context used to display the result toast
	 * @param params
	 *            the parameters
	 * @return whether the activity was started <i>true</i>, or not <i>false</i> -- in this case an
	 *         error toast is displayed
	 */
	public boolean startSaveAs(final Context context, final SaveAsParams params)
	{
		// Stored before launching and kept even when launching fails below.
		this.params = params;

		final String mimeType = params.mimeType;
		final String fileName = params.fileName;

		final Intent createDocument = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		// CATEGORY_OPENABLE limits the picker to locations that can be opened as a stream.
		createDocument.addCategory(Intent.CATEGORY_OPENABLE);
		createDocument.setType(mimeType);
		// EXTRA_TITLE only suggests the file name, and the user may change it in the picker.
		createDocument.putExtra(Intent.EXTRA_TITLE, fileName);

		boolean saveAsStarted = true;
		try
		{
			// Throws ActivityNotFoundException when no document provider handles the intent.
			launcher.launch(createDocument);
		}
		catch (final ActivityNotFoundException anfe)
		{
			Toast.makeText(context,
					context.getString(R.string.commons_toast_cannot_resolve_activity_saveAs),
					Toast.LENGTH_LONG).show();
			saveAsStarted = false;
		}

		return saveAsStarted;
	}
}
