/*
 * Checks DeviceCamera against Robolectric's shadow camera. It covers which hardware camera each
 * configured id opens and when construction or start fails. It also covers how preview frames
 * reach the callback and that stop releases the camera.
 */
package com.quasalix;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.dravelin.ivs.alg.LiveException;
import com.dravelin.ivs.camera.CameraConfig;
import com.dravelin.ivs.camera.DeviceCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceCameraTest {
    /**
     * Replaces the shadow's camera list, and each argument becomes a camera whose id is its
     * position: cameras(FRONT, BACK) gives front 0 and back 1.
     */
    private static void cameras(int... facings) {
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < facings.length; i++) {
            CameraInfo info = new CameraInfo();
            info.facing = facings[i];
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    private static DeviceCamera camera(String id, int width, int height) throws LiveException {
        CameraConfig config = new CameraConfig();
        config.camId = id;
        config.previewWidth = width;
        config.previewHeight = height;
        return new DeviceCamera(Robolectric.buildActivity(Activity.class).setup().get(), config);
    }

    /**
     * Returns the hardware id that start opened, stopping first so the camera is released before
     * the next case.
     */
    private static int opened(String id) throws LiveException {
        DeviceCamera camera = camera(id, 640, 480);
        camera.start();
        camera.stop();
        return ShadowCamera.getLastOpenedCameraId();
    }

    @Test
    public void choosesBackOrFrontAndFallsBack() throws LiveException {
        // With front 0 and back 1, id "0" opens the back camera and "1" opens the front one, while
        // "2" fails already in the constructor.
        cameras(CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
        assertEquals(1, opened("0"));
        assertEquals(0, opened("1"));
        assertThrows(LiveException.class, () -> camera("2", 640, 480));
        // With a single camera, either id falls back to camera 0 whichever way it faces, and with
        // none, construction fails.
        cameras(CAMERA_FACING_FRONT);
        assertEquals(0, opened("0"));
        cameras(CAMERA_FACING_BACK);
        assertEquals(0, opened("1"));
        cameras();
        assertThrows(LiveException.class, () -> camera("0", 640, 480));
    }

    @Test
    public void deliversFramesAndStops() throws LiveException {
        cameras(CAMERA_FACING_BACK);
        // 800x600 is refused only at start, with this message, while 320x240 is accepted.
        assertEquals("invalid preview size",
                assertThrows(LiveException.class, () -> camera("0", 800, 600).start()).getMessage());
        DeviceCamera camera = camera("0", 320, 240);
        List<Object> frames = new ArrayList<>();
        camera.setPreviewCallback((data, offset, width, height) -> frames.add(Arrays.asList(data, offset, width, height)));
        camera.start();
        // Reads DeviceCamera's private field named cam by reflection, so renaming that field
        // breaks this test.
        Camera cam = ReflectionHelpers.getField(camera, "cam");
        byte[] first = new byte[1], second = new byte[2];
        shadowOf(cam).invokePreviewCallback(first);
        shadowOf(cam).invokePreviewCallback(second);
        // Arrays.asList compares the byte arrays by identity. The callback must therefore receive
        // the very arrays the camera delivered, each with offset 0 and the configured size.
        assertEquals(Arrays.asList(Arrays.asList(first, 0, 320, 240), Arrays.asList(second, 0, 320, 240)), frames);
        assertEquals(320, cam.getParameters().getPreviewSize().width);
        camera.stop();
        assertTrue(shadowOf(cam).isReleased());
        // A second stop on an already released camera must not throw.
        camera.stop();
    }
}
