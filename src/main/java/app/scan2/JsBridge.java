/*
 * Exposes methods to the script of the fragment's WebView; only the methods marked
 * @JavascriptInterface can be called from JavaScript, and those calls arrive on a WebView
 * background thread rather than the UI thread. Most of them log the call, fetch the fragment's
 * activity and, if the fragment is attached, wrap their arguments in a task object with a mode
 * number and post it with runOnUiThread. saveState, openApp, performAction and getMapsEmbedApiKey
 * do their work on the calling thread instead. The shown tasks reach the fragment's fields, such
 * as formState, pickerAction, toolbar and host, through this bridge's webFragment.
 */
package app.scan2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.inputform.activity.InputFormsActivity;
import com.milerio.android.bluescanner.office.R;

import app.actions.ViewActionRunnable;
import app.ui.MainMenuItem;
import app.model.ParcelableData;
import app.runnables.FormQueryRunnable;
import app.scan.datawedge.ItemHandler;

import app.util.EnumResolver;

public final class JsBridge
{

    /**
     * The fragment that hosts the WebView. Most methods read its activity, and the tasks that
     * receive this bridge read and write the fragment's fields through this reference.
     */
    public final ScanViewEditFormFragment webFragment;

    public JsBridge(ScanViewEditFormFragment webFragment)
    {
        this.webFragment = webFragment;
    }

//region JavaScript interface methods
//-----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void foo()
    {
        ScanViewEditFormFragment.LOG.log("foo()");
    }

    @JavascriptInterface
    public void formQuery(String data, String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("formQuery(): " + data);
        // getActivity() is null while the fragment is not attached, and the request is then
        // dropped.
        Activity activity = webFragment.getActivity();
        if (activity != null)
        {
            // The work is posted to the UI thread because JavaScript interface calls come in on a
            // WebView thread; the 5 is passed to FormQueryRunnable unchanged.
            Runnable action = new FormQueryRunnable(this, baseUrl, data, 5);
            activity.runOnUiThread(action);
        }
    }

    @JavascriptInterface
    public String getMapsEmbedApiKey()
    {
        // Returns a constant held by the fragment, read on the calling thread.
        return ScanViewEditFormFragment.MAPS_API_KEY;
    }

    @JavascriptInterface
    public void hideKeyboard(String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("hideKeyboard()");
        Activity activity = webFragment.getActivity();
        // This ViewActionRunnable is built with 14 and the activity itself rather than with this
        // bridge.
        if (activity != null)
            activity.runOnUiThread(new ViewActionRunnable(14, activity));
    }

    @JavascriptInterface
    public void makeFeedback(String jsonString, String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("makeFeedback(): " + jsonString);
        FragmentActivity activity = webFragment.getActivity();
        if (activity != null)
        {
            // ScanActionRunnable takes its mode last, here 0, with the JSON string before the base
            // URL; readNfcTag, startTextRecognition and updateLocation pass their arguments in
            // other orders, so check each call if that constructor changes.
            Runnable action = new ScanActionRunnable(this, jsonString, baseUrl, activity, 0);
            activity.runOnUiThread(action);
        }
    }

    @JavascriptInterface
    public void onLoadFinished(String baseUrl)
    {
        Activity activity = webFragment.getActivity();
        // Unlike hideKeyboard, the task built with 15 receives this bridge.
        if (activity != null)
            activity.runOnUiThread(new ViewActionRunnable(15, this));
    }

    @JavascriptInterface
    public void openApp(String packageName)
    {
        ScanViewEditFormFragment.LOG.log("openApp(): " + packageName);
        Context context = webFragment.getActivity();
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; in that case a toast is shown and nothing is started.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            boolean set = intent != null;
            if (set)
                context.startActivity(intent);
            if (!set)
            {
                Toast.makeText(context, R.string.commons_toast_cannot_open_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @JavascriptInterface
    public void performAction(String action)
    {
        ScanViewEditFormFragment.LOG.log("performAction(): " + action);

        // null is passed as the fallback value, so a null result ends the call here without any
        // action.
        MainMenuItem item = EnumResolver.parseEnum(MainMenuItem.class, action, null);
        if (item == null)
            return;
        // The switch is on ordinals, so reordering MainMenuItem changes which items match: ordinal
        // 5 opens InputFormsActivity with CREATE_NEW_EXTRA set to true, ordinal 6 opens it with no
        // intent, and every other item is ignored.
        switch (item.ordinal())
        {
            case 5: {
                Intent intent = new Intent();
                intent.putExtra(InputFormsActivity.CREATE_NEW_EXTRA, true);
                InputFormsActivity.launch(webFragment.getActivity(), intent);
                break;
            }
            case 6: {
                InputFormsActivity.launch(webFragment.getActivity(), null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads an NFC tag on the UI thread.
     *
     * @param dataId  the ID of the data being processed.
     */
    @JavascriptInterface
    public void readNfcTag(String dataId, String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("readNfcTag(): " + dataId);
        FragmentActivity activity = webFragment.getActivity();
        if (activity != null)
        {
            // Arguments go in the order dataId, activity, baseUrl, with mode 1.
            Runnable action = new ScanActionRunnable(this, dataId, activity, baseUrl, 1);
            activity.runOnUiThread(action);
        }
    }

    /**
     * Store the WebForm <b>data</b>.
     */
    @JavascriptInterface
    public void saveState(String data)
    {
        ScanViewEditFormFragment.LOG.log("saveState(): " + data);
        // No thread hop here: the state is built and stored on the JavaScript thread.
        ParcelableData formState = new ParcelableData(data);
        webFragment.formState = formState;
        // The permit is released only after formState holds the new data, so whatever waits on
        // webViewLock does not resume before the state is stored.
        webFragment.webViewLock.releasePermit();
    }


    /**
     * Requests a barcode scan on the UI thread.
     *
     * @param barcodeTypes the list of barcode types to scan.
     */
    @JavascriptInterface
    public void scanBarcode(String barcodeTypes, String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("scanBarcode(): " + barcodeTypes);
        Activity activity = webFragment.getActivity();
        if (activity != null)
        {
            // ItemHandler is itself the Runnable; it receives the raw barcodeTypes string, 6 and
            // false, but no base URL.
            ItemHandler scanAction = new ItemHandler(this, barcodeTypes, 6, false);
            activity.runOnUiThread(scanAction);
        }
    }

    /**
     * Displays a chooser to take or select an image for the provided <b>dataId</b>
     * (in conjunction with parameters).
     *
     * @param dataId the ID of the data being processed.
     * @param acceptType the Mime type to accept.
     * @param parameters the chooser parameters.
     */
    @JavascriptInterface
    public void showFileChooser(String dataId, String acceptType, String parameters)
    {
        ScanViewEditFormFragment.LOG.log("showFileChooser(): " + dataId + ", " + acceptType + ", " + parameters);
        Activity activity = webFragment.getActivity();
        if (activity != null)
        {
            // Mode 0 of WebBridgeTask is its showFileChooser step; the bridge, dataId, parameters
            // and acceptType become its payload, text, owner and target fields, in that order.
            Runnable imageChooser = new WebBridgeTask(this, dataId, parameters, acceptType, 0);
            activity.runOnUiThread(imageChooser);
        }
    }

    /**
     * Starts the text recognition on the UI thread.
     *
     * @param parameters the text recognition parameters.
     */
    @JavascriptInterface
    public void startTextRecognition(String parameters, String baseUrl)
    {
        ScanViewEditFormFragment.LOG.log("startTextRecognition(): " + parameters);
        FragmentActivity activity = webFragment.getActivity();
        if (activity != null)
        {
            Runnable textRecognition = new ScanActionRunnable(this, parameters, activity, baseUrl, 2);
            activity.runOnUiThread(textRecognition);
        }
    }

    /**
     * Submit the form <b>data</b> with associated <b>jsonArgument</b> on the UI thread.
     *
     * @param data  the form data.
     * @param jsonArgument the associated argument string.
     */
    @JavascriptInterface
    public void submit(String data, String baseUrl, String jsonArgument)
    {
        ScanViewEditFormFragment.LOG.log("submit(): " + data);
        FragmentActivity activity = webFragment.getActivity();
        if (activity != null)
        {
            // This constructor selects WebSubmitTask's submitForm step; jsonArgument becomes the
            // query parsed for actions and submitOptions, while data and baseUrl go into the
            // ScanRecord.
            Runnable submitAction = new WebSubmitTask(this, jsonArgument, activity, data, baseUrl);
            activity.runOnUiThread(submitAction);
        }
    }

    @JavascriptInterface
    public void toggleNavigationbar(boolean hidden) {
        Activity activity = webFragment.getActivity();
        if (activity != null)
        {
            // UiToggleTask treats every mode other than 0 alike, so 1 shows or hides the action
            // bar and switches the system bars between immersive full screen and normal.
            Runnable action = new UiToggleTask(this, hidden, 1);
            activity.runOnUiThread(action);
        }
    }

    /**
     * Show or hide the Toolbar on the UI thread.
     *
     * @param hidden whether the Toolbar should be hidden.
     */
    @JavascriptInterface
    public void toggleToolbar(boolean hidden)
    {
        Activity activity = webFragment.getActivity();
        if (activity != null)
        {
            // Mode 0 changes only the fragment toolbar's visibility and leaves the action bar and
            // system bars as they are.
            Runnable action = new UiToggleTask(this, hidden, 0);
            activity.runOnUiThread(action);
        }
    }

    /**
     * Updates the location data.
     *
     * @param dataId   the ID of the data to update.
     */
    @JavascriptInterface
    public void updateLocation(String dataId, String fillUnit)
    {
        ScanViewEditFormFragment.LOG.log("updateLocation(): " + dataId);
        FragmentActivity activity = webFragment.getActivity();
        if (activity != null)
        {
            // fillUnit is passed before dataId, the reverse of this method's parameter order; mode
            // 3.
            Runnable locationUpdate = new ScanActionRunnable(this, fillUnit, dataId, activity, 3);
            activity.runOnUiThread(locationUpdate);
        }
    }

//-----------------------------------------------------------------------------------------------
//endregion
}
