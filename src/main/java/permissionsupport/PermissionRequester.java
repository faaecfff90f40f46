package permissionsupport;

import android.app.Activity;
import android.content.Intent;

import com.milerio.android.permission2.PermissionActivity;

import java.util.ArrayList;

/**
 * Collects permission requests and runs them, one after the other, in the (transparent)
 * {@link PermissionActivity}. The activity answers with RESULT_OK when all were granted, or tells
 * the given proxy.
 */
public final class PermissionRequester {

    /** The request code of the plain start: the answer comes to the caller's onActivityResult. */
    public static final int REQUEST_CODE = 0x5e1;

    public final ArrayList<PermissionRequest> requests = new ArrayList<>();

    public void add(PermissionRequest request) {
        this.requests.add(request);
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent(activity, false), REQUEST_CODE);
    }

    /** Runs the requests and reports the outcome to the proxy. */
    public void start(Activity activity, PermissionResultProxy proxy) {
        synchronized (ResultProxyHolder.class) {
            ResultProxyHolder.instance = new ResultProxyHolder(proxy);
        }
        activity.startActivity(intent(activity, true));
    }

    private Intent intent(Activity activity, boolean useResultProxy) {
        final Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_REQUESTS", this.requests);
        intent.putExtra("EXTRA_USE_RESULT_PROXY", useResultProxy);
        return intent;
    }
}
