/*
 * Holds sign-in screen flags and the last error on a ViewModel so they survive configuration
 * changes; both LiveData fields start null until assigned.
 */
package app.sheets;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class SheetsAuthViewModel extends ViewModel
{
    public boolean loading = false;
    public boolean finished = false;
    public @Nullable String errorMessage = null;
    public boolean enabled = true;
    public boolean visible = true;
    public MutableLiveData signInStatus;
    public MutableLiveData scopesStatus;
}
