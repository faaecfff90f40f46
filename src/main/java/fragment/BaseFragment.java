package fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A worker fragment without a view that is kept across configuration changes: subclasses restore
 * in create and save in saveState.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create(savedInstanceState);
    }

    /** Called on creation with the saved state, or null on a fresh start. */
    public void create(@Nullable final Bundle bundle) {
    }

    /** Keeps this instance when the activity is recreated. */
    @SuppressWarnings("deprecation")
    public final void prepare() {
        setRetainInstance(true);
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public void saveState(@NonNull final Bundle bundle) {
    }
}
