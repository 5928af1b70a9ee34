// Stand-in for the liveness SDK's AbstractCamera: the camera that the SDK drives, implemented by
// the project's DeviceCamera.
package com.dravelin.ivs.camera;

import android.content.Context;
import android.view.View;

import com.dravelin.ivs.alg.LiveException;

public abstract class AbstractCamera {
    protected CameraConfig config;
    protected int videoRotation;
    protected boolean videoMirrored;

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int offset, int width, int height);
    }

    public abstract View createView(Context context);

    public abstract void setPreviewCallback(PreviewCallback cb);

    public abstract void start() throws LiveException;

    public abstract void stop();
}
