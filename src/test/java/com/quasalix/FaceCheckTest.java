/*
 * Drives the face check through both hosts. FaceCheckModule answers its callback with 200 and a
 * JSON result, and DravelinFaceLiveKit answers with the JSON alone. Each test plays the permission
 * grant or denial and the detection screen's result by hand, then checks what was started and
 * answered.
 */
package com.quasalix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.dravelin.uniplugin.DravelinFaceLiveKit;
import com.quasalix.modules.FaceCheckModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FaceCheckTest extends HostTest {
    /**
     * Two different digits from 2 to 5, then 1. "351" and "241" match, "331" fails because the
     * lookahead forbids repeating the first digit, and "35" lacks the final 1.
     */
    private static final String ACTIONS = "([2-5])(?!\\1)[2-5]1";
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Each answer the module's callback received, as its argument array.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Builds the reply the modules read from the detection screen: a Bundle under "result" holding
     * errorCode, errorMessage and signImage.
     */
    private static Intent result(int errorCode, String message, String signImage) {
        Bundle b = new Bundle();
        b.putInt("errorCode", errorCode);
        b.putString("errorMessage", message);
        b.putString("signImage", signImage);
        return new Intent().putExtra("result", b);
    }

    private static void assertJson(String expected, Object actual) {
        // Compares parsed JSON, so key order does not matter, and the answer may arrive as text or
        // as an already parsed object.
        assertEquals(JSON.parseObject(expected), actual instanceof String ? JSON.parseObject((String) actual) : actual);
    }

    @Test
    public void faceCheckNeedsTheCameraThenRunsTheCheckAndAnswersItsFailure() {
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FaceCheckModule module = module(FaceCheckModule.class);
        module.faceCheck(answers::add);
        ShadowActivity host = shadowOf(activity);
        // Without the grant, the module asks for the camera permission, which Robolectric records
        // as a started permission activity.
        assertArrayEquals(CAMERA, host.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, host.getNextStartedActivityForResult().intent.getAction());
        // Nothing else was started, so the check itself is not opened without the permission.
        assertNull(host.getNextStartedActivityForResult());
        // remove(0) leaves the list empty, so index 0 below is the second call's answer.
        assertJson("{errorCode:3,errorMessage:'请检查摄像头权限'}", answers.remove(0)[1]);

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        module.faceCheck(answers::add);
        // Even with the permission granted, the call shows this toast and still opens the
        // detection screen.
        assertEquals("请检查授权文件", ShadowToast.getTextOfLatestToast());
        IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(25, started.requestCode);
        assertEquals(LiveDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getStringExtra("actionList").matches(ACTIONS));

        // Runs the real detection screen with the module's intent; it finishes at once, and its
        // result is forwarded through the context under request code 25, as React Native would
        // forward it.
        Activity live = Robolectric.buildActivity(LiveDetectActivity.class, started.intent).setup().get();
        assertTrue(live.isFinishing());
        context.onActivityResult(activity, 25, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        assertEquals(200, answers.get(0)[0]);
        // The screen's own failure comes back through the callback as status 200 and errorCode 2.
        assertJson("{errorCode:2,errorMessage:'invalid license'}", answers.get(0)[1]);
    }

    @Test
    public void faceCheckAnswersSuccessTimeoutAndCancel() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        FaceCheckModule module = module(FaceCheckModule.class);
        module.faceCheck(answers::add);
        // errorCode 0 keeps signImage in the answer.
        context.onActivityResult(activity, 25, RESULT_OK, result(0, "ok", "IMG"));
        assertEquals(200, answers.get(0)[0]);
        assertJson("{errorCode:0,errorMessage:'ok',signImage:'IMG'}", answers.get(0)[1]);

        module.faceCheck(answers::add);
        context.onActivityResult(activity, 25, RESULT_OK, result(10, "timeout", null));
        // errorCode 10 also shows its message as a toast.
        assertEquals("timeout", ShadowToast.getTextOfLatestToast());
        assertJson("{errorCode:10,errorMessage:'timeout'}", answers.get(1)[1]);

        module.faceCheck(answers::add);
        // A cancelled screen that returns no intent answers with errorCode -1.
        context.onActivityResult(activity, 25, Activity.RESULT_CANCELED, null);
        assertJson("{errorCode:-1,errorMessage:'检测取消'}", answers.get(2)[1]);
    }

    private DravelinFaceLiveKit kit(JSONObject options, UniJSCallback callback) {
        DravelinFaceLiveKit kit = new DravelinFaceLiveKit();
        kit.mUniSDKInstance = new UniSDKInstance(activity);
        kit.startLive(options, callback);
        // startLive first asks for the camera permission, under request code 22222.
        assertEquals(22222, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        return kit;
    }

    @Test
    public void startLiveStartsTheCheckWhenGranted() {
        kit(JSON.parseObject("{isCameraBack:true,openSound:true,license:'L',minFaceSize:80,maxFaceSize:400,actionList:'31'}"), null)
                .onRequestPermissionsResult(22222, CAMERA, new int[]{0});
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11111, started.requestCode);
        assertEquals(LiveDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle x = started.intent.getExtras();
        // Each option reaches the screen as an extra with the same name and type.
        assertEquals(Arrays.asList(true, true, "L", 80, 400, "31"), Arrays.asList(x.get("isCameraBack"),
                x.get("openSound"), x.get("license"), x.get("minFaceSize"), x.get("maxFaceSize"), x.get("actionList")));
    }

    @Test
    public void startLiveDefaultsActionsAndAnswers() {
        List<Object> answers = new ArrayList<>();
        DravelinFaceLiveKit kit = kit(new JSONObject(), answers::add);
        assertEquals("liveness stand-in 1.0", kit.getVersion());
        kit.onRequestPermissionsResult(22222, CAMERA, new int[]{0});
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("actionList").matches(ACTIONS));
        // -1 is PERMISSION_DENIED: nothing is started and the callback gets errorCode 3.
        kit.onRequestPermissionsResult(22222, CAMERA, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        kit.onActivityResult(11111, RESULT_OK, result(0, "ok", "IMG"));
        // With a non-zero code the answer drops signImage, even though the screen sent one.
        kit.onActivityResult(11111, RESULT_OK, result(2, "invalid license", "IMG"));
        // The grant itself answers nothing, so one denial and two screen results make three
        // answers.
        assertEquals(3, answers.size());
        assertJson("{errorCode:3,errorMessage:'请检查摄像头权限'}", answers.get(0));
        assertJson("{errorCode:0,errorMessage:'ok',signImage:'IMG'}", answers.get(1));
        assertJson("{errorCode:2,errorMessage:'invalid license'}", answers.get(2));
    }
}
