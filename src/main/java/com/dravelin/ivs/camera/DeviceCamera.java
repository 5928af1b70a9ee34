/*
 * Wraps the legacy android.hardware.Camera API as a preview source that forwards NV21 frames to a
 * registered callback. The constructor picks the camera and fixes the preview and frame rotations
 * from the current display rotation. start() opens the camera, applies parameters and begins
 * preview, and stop() releases it. The SurfaceView from createView passes its holder through
 * setSurfaceHolder, which works whether or not the camera is open, because start() attaches any
 * holder already stored.
 */
package com.dravelin.ivs.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dravelin.ivs.alg.LiveException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceCamera extends AbstractCamera {
    // camera & preview
    private Camera cam;
    /**
     * May be stored before the camera opens; start() then attaches it.
     */
    private SurfaceHolder holder;
    private int cameraId;
    /**
     * Computed once in the constructor, so later display rotations are not picked up.
     */
    private int displayOrientation;

    /**
     * "0" prefers the first back-facing camera and falls back to a front-facing one; "1" does the
     * reverse. Any other string, or no camera of either facing, gives -1, which the constructor
     * rejects.
     */
    private static int ensureCameraId(String camId) {
        if (camId.equals("0")) {
            int id = findBackCamera();
            return id == -1 ? findFrontCamera() : id;
        } else if (camId.equals("1")) {
            int id = findFrontCamera();
            return id == -1 ? findBackCamera() : id;
        } else
            return -1;
    }

    /**
     * Returns the lowest back-facing index, or -1 when there is none or the device reports zero
     * cameras.
     */
    private static int findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return camIdx;
            }
        }
        return -1;
    }

    private static int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Negates the sensor orientation plus the display rotation, mod 360. Sensor 270 at ROTATION_0
     * gives (360 - 270) % 360 = 90, and at ROTATION_90 it gives 0. The context must be an
     * Activity, or the cast fails.
     */
    private static int getDataRotation(Context context, int cameraId) {
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Log.i("DeviceCamera", "cameraInfo = "+ info.orientation+"degree = "+degrees);
        return (360 - (info.orientation + degrees)%360)%360;
    }

    /**
     * Front-facing cameras use the same negated sum as getDataRotation, while back-facing ones
     * subtract the display rotation. For example, sensor 90 at ROTATION_270 gives (90 - 270 + 360)
     * % 360 = 180, and the +360 keeps the result non-negative.
     */
    private static int getPreviewOrientation(Context context, int cameraId) {
        int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees)%360)%360;
        } else {
            result = (info.orientation - degrees + 360)%360;
        }
        return result;
    }

    protected DeviceCamera() {

    }

    /**
     * The configured preview size must exactly match a supported size. Otherwise it throws before
     * setParameters, so none of these changes reach the camera.
     */
    private void setParameter() throws Exception {
        Camera.Parameters param = cam.getParameters();
        param.setPreviewFormat(ImageFormat.NV21);

        List<String> focusModes = param.getSupportedFocusModes();

        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        boolean foundPreviewSize = false;
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        for(Camera.Size s: sizes) {
            if (s.width == config.previewWidth && s.height == config.previewHeight) {
                foundPreviewSize = true;
                param.setPreviewSize(config.previewWidth, config.previewHeight);
                break;
            }
        }
        if (!foundPreviewSize) {
            throw new Exception("invalid preview size");
        }
        cam.setParameters(param);
    }

    /**
     * Ignores a repeated holder so preview is not restarted, and stores the holder before the
     * null-camera check so start() can use it later. A null holder stops preview; a failing
     * setPreviewDisplay is only printed, and preview still starts.
     */
    private void setSurfaceHolder(SurfaceHolder holder) {
        if (this.holder == holder)
            return;
        this.holder = holder;
        if (cam == null)
            return;

        if (holder == null) {
            cam.stopPreview();
        } else {
            try {
                cam.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            cam.startPreview();
        }
    }

    /**
     * A 640x480 preview at displayOrientation 90 yields a view 480 wide and 640 tall.
     */
    @Override
    public View createView(Context context) {
        SurfaceView sv = new SurfaceView(context);
        // 旋转后，宽度高度对调
        if (displayOrientation == 90 || displayOrientation == 270) {
            sv.setRight(config.previewHeight);
            sv.setBottom(config.previewWidth);
        } else {
            sv.setRight(config.previewWidth);
            sv.setBottom(config.previewHeight);
        }

        sv.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setSurfaceHolder(null);
            }
        });
        return sv;
    }

    public List<String> getCameraIds() {
        List<String> ids = new ArrayList<String>(0);
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            ids.add(String.valueOf(i));
        }
        return ids;
    }

    /**
     * Read on each frame, so it can be set before or after start(); while it is null, frames are
     * dropped.
     */
    private PreviewCallback previewCallback;
    @Override
    public void setPreviewCallback(PreviewCallback cb) {
        previewCallback = cb;
    }

    /**
     * Parameters are applied to the opened camera before the callback and holder are attached and
     * preview starts. Any failure, an unmatched preview size included, becomes a LiveException
     * with the original message.
     */
    @Override
    public void start() throws LiveException {
        try {
            cam = Camera.open(cameraId);
            cam.setDisplayOrientation(displayOrientation);

            setParameter();
            cam.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (previewCallback != null) {
                        previewCallback.onPreviewFrame(data, 0, config.previewWidth, config.previewHeight);
                    }
                }
            });
            if (holder != null) {
                cam.setPreviewDisplay(holder);
            }
            cam.startPreview();
        } catch (Exception e) {
            throw new LiveException(e.getMessage());
        }
    }

    /**
     * Nulling cam makes repeated stop() calls, or stop() before start(), do nothing.
     */
    @Override
    public void stop() {
        if (cam != null) {
            cam.setPreviewCallback(null);
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * config is set first because ensureCameraId reads config.camId. Frames are marked mirrored
     * for every camera index except 0.
     */
    public DeviceCamera(Context context, CameraConfig config) throws LiveException {
        this.config = config;
        cameraId = ensureCameraId(config.camId);
        if (cameraId == -1) {
            throw new LiveException("invalid camera id: " + config.camId);
        }
        displayOrientation = getPreviewOrientation(context, cameraId);
        videoRotation = getDataRotation(context, cameraId);
        videoMirrored = !(cameraId == 0);
    }
}
