/*
 * Runs a camera liveness check for JavaScript and reports the outcome as a JSON string. faceCheck
 * stores the callback, checks the camera permission and reads the license asset, then launches
 * LiveDetectActivity for a result. Just before the launch the module registers itself as an
 * activity listener, and it unregisters on the first result that arrives. onActivityResult turns
 * the returned bundle into JSON with errorCode and errorMessage and answers the stored callback
 * with 200. Because the callback is a single field, only one check can be waiting at a time.
 */
package com.quasalix.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dravelin.ivs.camera.LiveCamera;
import com.dravelin.ivs.easy.app.LiveDetectActivity;
import com.quasalix.pkg.AnReactPackage;
import com.quasalix.util.StringUtils;

import java.io.InputStream;
import java.util.Random;

public class FaceCheckModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private Context mContext;
    /**
     * This array is passed to requestPermissions when the camera permission is missing.
     */
    private final String[] permissions = {Manifest.permission.CAMERA};
    /**
     * This request code marks this module's activity result in onActivityResult.
     */
    private final int EASY_REQUEST_CODE = 25;
    /**
     * Holds the callback from the most recent faceCheck call. onActivityResult answers it.
     */
    private Callback callback;

    public FaceCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "FaceCheckModule";
    }

    @ReactMethod
    public void faceCheck(Callback callback) {
        this.callback = callback;
        // Without the camera permission it is requested and the check does not start: the caller
        // gets errorCode 3 and can call again once the user has answered.
        boolean granted = checkSelfPermission();
        // The license is read whether or not the permission is granted. It only logs the expiry
        // date or shows a toast, and it never blocks the start.
        loadlic();
        if (granted) {
            startEasyLive();
        } else {
            JSONObject object = new JSONObject();
            object.put("errorCode", 3);
            object.put("errorMessage", "请检查摄像头权限");
            this.callback.invoke(200, object.toString());
        }
    }

    //启动活体动作检测
    private void startEasyLive() {
        // When AnReactPackage.enableShowWidget is false nothing is launched, and the stored
        // callback is never answered.
        if (AnReactPackage.enableShowWidget == false) return;
        Intent intent = new Intent(mContext, LiveDetectActivity.class);
        // The action list is the first two values of a random shuffle of the ints from "2345",
        // with "1" appended.
        intent.putExtra("actionList", randomActions("2345", 2).append("1").toString());
        // The listener must be registered before the launch so that the result reaches
        // onActivityResult.
        getReactApplicationContext().addActivityEventListener(this);
        getCurrentActivity().startActivityForResult(intent, EASY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Unregistering comes first, so a result with any request code ends listening for this
        // module.
        getReactApplicationContext().removeActivityEventListener(this);
        // A missing bundle leaves the callback uncalled.
        if (requestCode == EASY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("result");
            if (bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                String errorMessage = bundle.getString("errorMessage");
                // A timeout shows a toast and is answered as a failure.
                if (errorCode == 10) {  //检测超时
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                }
                // Only a success adds the signImage string to the JSON. Every other code,
                // including the timeout, goes to the failure branch.
                if (errorCode == 0) {  // 0 检测成功
                    //获取签名图片
                    String signImage = bundle.getString("signImage");
                    JSONObject object = new JSONObject();
                    object.put("errorCode", errorCode);
                    object.put("errorMessage", errorMessage);
                    object.put("signImage", signImage);
                    Log.d("zxttag", "onActivityResult: " + object.toString());
                    this.callback.invoke(200, object.toString());
                } else {  //检测失败
                    JSONObject object = new JSONObject();
                    object.put("errorCode", errorCode);
                    object.put("errorMessage", errorMessage);
                    this.callback.invoke(200, object.toString());
                    Log.d("zxttag", "onActivityResult: " + object.toString());
                }
            }
        } else if (requestCode == EASY_REQUEST_CODE) {  // 检测取消
            JSONObject object = new JSONObject();
            object.put("errorCode", -1);
            object.put("errorMessage", "检测取消");
            this.callback.invoke(200, object.toString());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    // 读取授权文件
    private void loadlic() {
        // readFromAssets returns null when the asset is missing, empty or unreadable. In that case
        // a toast is shown.
        byte[] license = readFromAssets(mContext, "Mobile_Live.lic");
        if (license == null) {
            Toast.makeText(mContext, "请检查授权文件", Toast.LENGTH_SHORT).show();
            return;
        }
        //获取授权到期时间
        String date = LiveCamera.getExpireDate(new String(license));
        Log.d("zxttag", "授权过期时间为" + date);
    }

    //申请相机权限
    private boolean checkSelfPermission() {
        int permissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // The answer to this request (request code 0) is not handled here. The current call
            // still returns false, so faceCheck reports errorCode 3.
            ActivityCompat.requestPermissions(getCurrentActivity(), permissions, 0);
        }
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    //读取assets文件夹的文件
    private byte[] readFromAssets(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            //获取文件的字节数
            int length = is.available();
            // A zero length falls through to null, the same result as a read failure.
            if (length > 0) {
                //创建byte数组
                byte[] buffer = new byte[length];
                is.read(buffer);
                is.close();
                return buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    //随机动作
    private StringBuilder randomActions(String src, int random) {
        int[] array = StringUtils.stringToInts(src);
        Random rand = new Random();
        // This is a Fisher-Yates shuffle. It walks from the last slot down and swaps each slot
        // with a random index in 0..i, so every order is equally likely.
        for (int i = array.length - 1; i >= 0; i--) {
            int index = rand.nextInt(i + 1);
            int tmp = array[index];
            array[index] = array[i];
            array[i] = tmp;
        }
        StringBuilder result = new StringBuilder();
        // Takes the first `random` entries of the shuffled array. `random` must not exceed the
        // array length, or the index goes out of bounds.
        for (int i = 0; i < random; i++) {
            result.append(array[i]);
        }
        return result;

    }
}
