/*
 * Keeps the loaded spreadsheet, its id, whether scopes were requested and the last error across
 * configuration changes; both LiveData fields start null.
 */
package app.sheets;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.api.services.sheets.v4.model.Spreadsheet;

public class SheetsViewModel extends ViewModel
{
    public @Nullable Spreadsheet spreadsheet = null;
    public @Nullable String spreadsheetId = null;
    public boolean scopesRequested = false;
    public @Nullable String errorMessage = null;
    public MutableLiveData signInStatus;
    public MutableLiveData scopesStatus;
}
