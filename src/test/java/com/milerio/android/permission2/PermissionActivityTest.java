package com.milerio.android.permission2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        PermissionRequester requester = new PermissionRequester();
        PermissionRequest request = new PermissionRequest(Manifest.permission.CAMERA);
        request.rationaleResId = R.string.application_permissions_rationale_importLegacyForms;
        requester.add(request);
        final Boolean[] answer = new Boolean[1];
        requester.start(host, allGranted -> answer[0] = allGranted);

        Intent intent = shadowOf(host).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedPermissionIsReportedWithoutAsking() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequester requester = new PermissionRequester();
        PermissionRequest request = new PermissionRequest(Manifest.permission.CAMERA);
        request.rationaleResId = R.string.application_permissions_rationale_importLegacyForms;
        requester.add(request);
        final Boolean[] answer = new Boolean[1];
        requester.start(host, allGranted -> answer[0] = allGranted);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(activity.isFinishing());
    }
}
