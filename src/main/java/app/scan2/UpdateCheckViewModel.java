/*
 * Throttles and runs the check for an announcement message. checkForUpdate decides whether a check
 * is due and whether the alert dialog is due. It then loads the message on a one-off background
 * thread and posts the results. loadingState gets whether a message exists, and errorState gets
 * the message when the alert is due. ScanViewObserver can react to both values.
 */
package app.scan2;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.detect.AlertMessageTask;

import com.milerio.android.bluescanner.ActivityFlag;
import com.milerio.android.bluescanner.AlertDateHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateCheckViewModel extends ViewModel {

    public final AlertDateHolder updatePrefs;
    public final MutableLiveData loadingState;
    public final MutableLiveData errorState;

    /**
     * updatePrefs.date starts as null, so the first checkForUpdate call skips the time gate and
     * always loads.
     */
    public UpdateCheckViewModel() {
        AlertDateHolder holder = new AlertDateHolder();
        holder.date = null;
        holder.loadedDate = null;
        holder.loaded = false;
        updatePrefs = holder;
        loadingState = new MutableLiveData(null);
        errorState = new MutableLiveData(null);
    }

    public final void checkForUpdate(FragmentActivity activity, boolean forceLoad) {
        boolean showAlert = true;
        AlertDateHolder prefs = updatePrefs;
        // Unless forced, wait one day after the stored date and five minutes after the last request
        if (!forceLoad && prefs.date != null) {
            Date lastShown = prefs.loadAlertDate(activity);
            Date lastRequest = prefs.date;
            Date now = new Date();
            if (lastShown != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastShown);
                calendar.add(Calendar.DATE, 1);
                if (!now.after(calendar.getTime())) {
                    return;
                }
            }
            if (lastRequest != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastRequest);
                calendar.add(Calendar.MINUTE, 5);
                if (!now.after(calendar.getTime())) {
                    return;
                }
            }
        }
        Date requestDate = new Date();
        prefs.date = requestDate;
        // The stored alert date is read again so that the first call, which skipped the gate, also
        // applies the one-day rule. Example: alert stored yesterday at 12:00 and now 11:00, so the
        // message is still loaded but no alert is shown.
        Date lastShown = prefs.loadAlertDate(activity);
        if (!forceLoad) {
            if (lastShown != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastShown);
                calendar.add(Calendar.DATE, 1);
                if (!requestDate.after(calendar.getTime())) {
                    showAlert = false;
                }
            }
        } else {
            // A forced check never shows the dialog. It only refreshes the menu item state.
            showAlert = false;
        }
        ActivityFlag flag = new ActivityFlag(activity, showAlert);
        AlertMessageTask task = new AlertMessageTask(flag);
        // The message is loaded in the background; an available message shows the menu item and,
        // when the alert is due, the message dialog.
        final boolean alertDue = showAlert;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // postValue is used because this runs off the main thread. A failure leaves message null,
        // which posts false to loadingState and posts nothing to errorState.
        executor.execute(() -> {
            Object message = null;
            try {
                // the task answers the message (or null) with whether the server was reached
                message = ((com.milerio.android.bluescanner.ValueFlag) task.call()).value;
            } catch (Exception e) {
                AlertDateHolder.LOG.warn("Update check failed: " + e.getMessage());
            }
            loadingState.postValue(message != null);
            if (message != null && alertDue) {
                errorState.postValue(message);
            }
        });
        // shutdown() lets the task already submitted finish and then lets the thread end, so each
        // call creates and frees its own executor.
        executor.shutdown();
    }

}
