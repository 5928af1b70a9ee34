// Stand-in for the liveness SDK's detection screen. It opens and starts the project's DeviceCamera;
// no liveness algorithm or licence can be had here, so it then ends with the refused licence.
package com.dravelin.ivs.easy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.camera.CameraConfig;
import com.dravelin.ivs.camera.DeviceCamera;
import com.dravelin.ivs.camera.LiveCamera;

public class LiveDetectActivity extends Activity {
    public static final int ERROR_CAMERA = 1;
    public static final int ERROR_LICENSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CameraConfig config = new CameraConfig();
        config.camId = intent.getBooleanExtra("isCameraBack", false) ? "0" : "1";
        config.previewWidth = 640;
        config.previewHeight = 480;
        DeviceCamera camera = null;
        try {
            camera = new DeviceCamera(this, config);
            setContentView(camera.createView(this));
            camera.start();
        } catch (LiveException e) {
            if (camera != null) {
                camera.stop();
            }
            finishWith(ERROR_CAMERA, e.getMessage());
            return;
        }
        String expireDate = LiveCamera.getExpireDate(intent.getStringExtra("license"));
        camera.stop();
        if (expireDate == null) {
            finishWith(ERROR_LICENSE, "invalid license");
        }
    }

    private void finishWith(int errorCode, String errorMessage) {
        Bundle result = new Bundle();
        result.putInt("errorCode", errorCode);
        result.putString("errorMessage", errorMessage);
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
