// Stand-in for uni-app's PermissionControler: asks Android for the permissions; the answer comes
// back through the module's onRequestPermissionsResult.
package io.dcloud.common.core.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionControler {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
