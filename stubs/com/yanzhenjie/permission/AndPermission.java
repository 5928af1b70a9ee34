// Stand-in for the AndPermission library. start() asks nothing at run time: it reports the
// permissions' current state, all granted to onGranted, otherwise those not granted to onDenied.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Missing permissions are collected; with none missing, also when permission() was never called,
 * onGranted gets the full request, and an unset action is skipped.
 */
public class AndPermission {
    private final Context context;
    private String[] permissions = new String[0];
    private Action granted;
    private Action denied;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(notGranted);
        }
    }
}
