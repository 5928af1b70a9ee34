// Stand-in for the SAF picker library's PermissionHelper: asks again for permissions, or opens the
// app's settings screen where the system no longer asks.
package com.virudhairaj.saf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * request() asks for every permission when one is missing, without calling the callback; only when
 * all are granted is it called.
 */
public class PermissionHelper {
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    private static final int REQUEST_PERMISSIONS = 7002;
    private final Activity activity;
    private final String[] permissions;

    public PermissionHelper(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void request(PermissionCallback callback) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        callback.onPermissionGranted();
    }

    public void openAppDetailsActivity() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
