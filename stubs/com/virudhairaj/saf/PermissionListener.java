// Stand-in for the SAF picker library's PermissionListener, which the modules implement.
package com.virudhairaj.saf;

public interface PermissionListener {
    void onPermissionDenied(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback);

    void onPermissionDeniedBySystem(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback);
}
