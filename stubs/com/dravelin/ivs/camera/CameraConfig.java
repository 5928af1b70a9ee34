// Stand-in for the liveness SDK's CameraConfig: which camera to open and its preview size.
package com.dravelin.ivs.camera;

public class CameraConfig {
    public String camId;
    public int previewWidth;
    public int previewHeight;
}
