package app.scan2;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.common.ActivityCallback;
import app.common.MultiPurposeHolder;
import app.detect.AlertMessageTask;
import app.dispatch.DispatchTask;

import com.milerio.android.bluescanner.ActivityFlag;
import com.milerio.android.bluescanner.AlertDateHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class UpdateCheckViewModel extends ViewModel {

    public final AlertDateHolder updatePrefs;
    public final MutableLiveData loadingState;
    public final MutableLiveData errorState;

    public UpdateCheckViewModel() {
        AlertDateHolder holder = new AlertDateHolder();
        holder.lastRequestDate = null;
        holder.lastMessage = null;
        holder.messageShown = false;
        updatePrefs = holder;
        loadingState = new MutableLiveData(null);
        errorState = new MutableLiveData(null);
    }

    /**
     * Throttles update checks. For example, with a stored shown date of Monday 10:00, checks
     * resume only after Tuesday 10:00. A request at 12:00 blocks until after 12:05. Equal times
     * still block because after() is strict.
     */
    public final void checkForUpdate(FragmentActivity activity, boolean forceLoad) {
        boolean showAlert = true;
        AlertDateHolder prefs = updatePrefs;
        // Unless forced, wait one day after the stored date and five minutes after the last request
        if (!forceLoad && prefs.lastRequestDate != null) {
            Date lastShown = prefs.getLastShownDate(activity);
            Date lastRequest = prefs.lastRequestDate;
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
        FlashModeCallable callable = new FlashModeCallable(this, forceLoad, 0);
        Date requestDate = new Date();
        // The request date is stored before dispatch. A second call within five minutes is
        // therefore throttled even while the first is still running.
        prefs.lastRequestDate = requestDate;
        Date lastShown = prefs.getLastShownDate(activity);
        // The alert is suppressed for forced loads, and also when the stored shown date is less
        // than one day old.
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
            showAlert = false;
        }
        ActivityFlag flag = new ActivityFlag(activity, showAlert);
        MultiPurposeHolder executorHolder = new MultiPurposeHolder(29);
        AlertMessageTask task = new AlertMessageTask(flag);
        ActivityCallback callback = new ActivityCallback(prefs, activity, requestDate, callable);
        DispatchTask dispatchTask = new DispatchTask(executorHolder, task, callback, 9);
        ((ExecutorService) executorHolder.value).execute(dispatchTask);
    }

}
