/*
 * Sets no content view, and every path ends in continueRegistration, so registration resumes
 * whether permissions are granted, denied or never requested.
 */
package com.evdenor.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import core.PushLogger;

/**
 * Asks for the runtime permissions in the "permission" extra, records whether notifications were
 * allowed, then lets registration go on.
 */
public class PIOPermissionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permission");
        // With nothing to ask for, registration continues at once.
        if (permissions == null || permissions.length == 0) {
            continueRegistration();
            return;
        }
        // Request code 1 is the only one used, and the result handler does not check it.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays, which can be empty when the request is interrupted; only the
        // notification permission's result is stored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PushLogger.verbose("PIOPA oRPR " + permissions[i] + ": " + grantResults[i]);
            if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
                SdkConfigManager.INSTANCE.setPushPermissionGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        continueRegistration();
    }

    private void continueRegistration() {
        // Pending permissions are cleared before registering, and the activity finishes
        // afterwards.
        SdkConfigManager.INSTANCE.clearPermissions();
        RegistrationManager.INSTANCE.registerWithNotificationService();
        finish();
    }
}
