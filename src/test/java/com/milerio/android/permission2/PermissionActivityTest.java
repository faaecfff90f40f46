/*
 * Tests the permission flow of PermissionRequester with a single camera request. The requester,
 * started from a plain host activity, launches PermissionActivity. That activity asks the system,
 * or finds the permission already held, and reports the outcome either to a callback or as its own
 * activity result. Each test builds PermissionActivity from the intent the host's shadow recorded
 * and feeds a system answer where one is needed. It then idles the main looper before checking the
 * answer and that the activity is finishing.
 */
package com.milerio.android.permission2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import permissionsupport.PermissionRequest;
import permissionsupport.PermissionRequester;

/** A permission request runs in PermissionActivity, asks the system and reports the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PermissionActivityTest {

    @Test
    public void grantedPermissionIsReportedToTheProxy() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The slot stays null until the requester's callback runs, so a TRUE read later proves the
        // callback fired with all permissions granted.
        final Boolean[] answer = requestCamera(host);

        Intent intent = shadowOf(host).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The shadow records what the activity asked for: exactly one permission, the camera.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The grant array has one entry, matching the one requested permission, and is handed back
        // under the recorded request code as the system would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The outcome is read only after this idle, so work the activity posts to the main looper
        // has run first.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedPermissionIsReportedWithoutAsking() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The camera is granted on the application before the request starts. The test then
        // expects the answer without feeding any system result to PermissionActivity.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Boolean[] answer = requestCamera(host);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionIsAnsweredWithOkToAPlainStart() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Started without a callback, the requester launches PermissionActivity for a result under
        // PermissionRequester.REQUEST_CODE, and the answer is returned as that activity's result
        // code.
        cameraRequester().start(host);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PermissionRequester.REQUEST_CODE, started.requestCode);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // A granted camera permission becomes RESULT_OK on PermissionActivity itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** The app's requester, asking for the camera. */
    private static PermissionRequester cameraRequester() {
        // A new requester with one camera request is built on each call, so no test shares request
        // state with another.
        PermissionRequester requester = new PermissionRequester();
        PermissionRequest request = new PermissionRequest(Manifest.permission.CAMERA);
        request.rationaleResId = R.string.application_permissions_rationale_importLegacyForms;
        requester.add(request);
        return requester;
    }

    /** Asks for the camera through the app's requester; the answer lands in the returned slot. */
    private static Boolean[] requestCamera(FragmentActivity host) {
        final Boolean[] answer = new Boolean[1];
        // The lambda writes allGranted into the one-element array; an array is used because a
        // lambda can only capture effectively final locals.
        cameraRequester().start(host, allGranted -> answer[0] = allGranted);
        return answer;
    }
}
