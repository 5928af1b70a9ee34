/*
 * Exposes a face liveness check to uni-app JavaScript. startLive stores the JS callback and
 * options, then requests camera permission. The permission result launches LiveDetectActivity with
 * the options as extras, and that activity's result is turned into JSON and passed to the stored
 * callback. Callback and options are shared fields, so a second startLive before the first
 * finishes replaces them.
 */
package com.dravelin.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dravelin.ivs.camera.LiveCamera;
import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.quasalix.util.StringUtils;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Random;

public class DravelinFaceLiveKit extends UniModule {
    private static final String TAG = "DravelinFaceLiveKit";
    /**
     * Request codes that let the two result callbacks recognize their own replies.
     */
    private static final int LIVE_REQUEST_CODE = 11111;
    private static final int PERMISSION_REQUEST_CODE = 22222;
    private static String[] permissions =
            {
                    Manifest.permission.CAMERA,
            };

    private UniJSCallback callback = null;
    private JSONObject options = null;

    /**
     * Shuffles the digits of ids and appends the first count of them. count must not
     * exceed the array length.
     */
    private StringBuilder randomActions(String ids, int count) {
        int[] actions = StringUtils.stringToInts(ids);
        Random rand = new Random();
        // Fisher-Yates shuffle from the end: each position i swaps with a random j in 0..i, so
        // every order is equally likely.
        for (int i = actions.length - 1; i >= 0; i--) {
            int j = rand.nextInt(i + 1);
            int tmp = actions[j];
            actions[j] = actions[i];
            actions[i] = tmp;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i< count; i++) {
            stringBuilder.append(actions[i]);
        }
        return stringBuilder;
    }

    @UniJSMethod(uiThread = false)
    public String getVersion() {
        return LiveCamera.getVersion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful activity result with a result bundle reaches the callback; a cancelled
        // result or a missing bundle invokes nothing.
        if (requestCode == LIVE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("result");
            if (bundle != null && callback != null) {
                JSONObject json = new JSONObject();
                json.put("errorCode", bundle.getInt("errorCode"));
                json.put("errorMessage", bundle.getString("errorMessage"));
                // signImage is included only when errorCode is 0.
                if (bundle.getInt("errorCode") == 0) {
                    json.put("signImage", bundle.getString("signImage"));
                }
                callback.invoke(json);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Any granted CAMERA entry counts. The loop reads the permissions parameter, which
            // shadows the static array of the same name.
            boolean hasPermission = false;
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (Manifest.permission.CAMERA.equals(permission) &&
                        grantResult == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                    break;
                }
            }
            if (hasPermission) {
                Intent live = new Intent(mUniSDKInstance.getContext(), LiveDetectActivity.class);
                // Without options, the activity is started with no extras.
                if (options != null) {
                    live.putExtra("isCameraBack", options.getBooleanValue("isCameraBack"));
                    live.putExtra("openSound", options.getBooleanValue("openSound"));
                    live.putExtra("license", options.getString("license"));
                    live.putExtra("minFaceSize", options.getIntValue("minFaceSize"));
                    live.putExtra("maxFaceSize", options.getIntValue("maxFaceSize"));

                    String actionSeq = options.getString("actionList");
                    if (actionSeq == null || actionSeq.length() == 0){
                        // The default sequence is two entries of the shuffled "2345" followed by
                        // 1, three characters in all.
                        actionSeq = randomActions("2345", 2).append(1).toString();
                    }
                    live.putExtra("actionList", actionSeq);
                }
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(live, LIVE_REQUEST_CODE);
            } else {
                // Denial is reported as errorCode 3 with a message asking the user to check the
                // camera permission.
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    json.put("errorCode", 3);
                    json.put("errorMessage", "请检查摄像头权限");
                    callback.invoke(json);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the UI thread. If there is no SDK instance, or its context is not an Activity,
     * nothing is requested and the callback is never invoked.
     */
    @UniJSMethod(uiThread = true)
    public void startLive(JSONObject options, UniJSCallback callback) {
        this.callback = callback;
        this.options = options;
        // only the option keys are logged, the license value stays out of the log
        Log.i(TAG, "options = " + (options == null ? null : options.keySet()));
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // 请求摄像头权限
            PermissionControler.requestPermissions((Activity)mUniSDKInstance.getContext(),
                    permissions, PERMISSION_REQUEST_CODE);

        }
    }
}
