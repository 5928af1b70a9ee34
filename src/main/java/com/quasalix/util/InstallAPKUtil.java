/*
 * Opens the system package installer on an APK file that is already on disk.
 */
package com.quasalix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallAPKUtil {
    /**
     * Starts the installer for the APK, handed over through the app's FileProvider.
     */
    public static void installAPK(Activity activity, String apkPath) {
        // Throws IllegalArgumentException when the path lies outside the roots configured for this
        // provider authority.
        Uri uri = FileProvider.getUriForFile(activity, "com.quasalix.fileProvider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
