/*
 * Lets JavaScript pick a file with SAFPicker and upload it to a given URL. The server response
 * comes back through a callback, and upload progress goes out as events. selectFile stores the
 * URL, token header, params, allowed types and callback in fields, registers the module as an
 * activity listener and starts the picker. onActivityResult forwards to the picker, which calls
 * onFilePicked; uploadFiles then converts the picked URIs to Files, checks their types, adds a
 * fileName and runs UploadFileViewModel. The fields are overwritten on each call, so one upload
 * flow is active at a time.
 */
package com.quasalix.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.quasalix.biz.net.UploadFileViewModel;
import com.quasalix.util.FileTransUtil;
import com.quasalix.util.FileUtil;
import com.quasalix.util.LoadingUtil;
import com.quasalix.util.SendDataUtil;
import com.quasalix.util.network.BaseViewModel;
import com.virudhairaj.saf.PermissionHelper;
import com.virudhairaj.saf.PermissionListener;
import com.virudhairaj.saf.SAFCapturer;
import com.virudhairaj.saf.SAFFile;
import com.virudhairaj.saf.SAFPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UpLoadFileModule extends ReactContextBaseJavaModule implements ActivityEventListener, SAFPicker.Callback, SAFCapturer.Callback, PermissionListener {
    private Context mContext;

    private static final int REQUEST_CHOOSE_FILE = 22;
    private SAFPicker safPicker;
    private String url = "";
    /**
     * Replaced by the params map on each selectFile call. uploadFiles adds "fileName" to it.
     */
    private HashMap paramsMap = new HashMap();
    /**
     * The token is stored under the key "Bearer". This map is never cleared, so a blank token
     * keeps the previous call's header.
     */
    private HashMap<String, String> headerParams = new HashMap<>();
    private Callback callback;
    /**
     * An empty value turns the type check in uploadFiles off.
     */
    private String checkFileType = "";

    public UpLoadFileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "UpLoadFileModule";
    }

    @ReactMethod
    public void rnCallNative(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    @ReactMethod
    public void selectFile(String url, String token, ReadableMap params, String checkFileType, Callback callback) {
        // A new picker is bound to the current activity on each call.
        safPicker = SAFPicker.with(this.getCurrentActivity());
        safPicker.setCallback(this);

        // Registered before the picker starts so that its result reaches onActivityResult.
        this.getReactApplicationContext().addActivityEventListener(this);

        this.checkFileType = checkFileType;
        this.url = url;
        if(token != null && !token.trim().isEmpty()) {
            this.headerParams.put("Bearer", token);
        }
        this.paramsMap = params.toHashMap();
        this.callback = callback;
        safPicker.startPickerIntent(SAFPicker.Type.file, false);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Unregistering first means any activity result ends listening until the next selectFile
        // call.
        getReactApplicationContext().removeActivityEventListener(this);
        safPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPickerProgress(int percent) {
    }

    @Override
    public void onPermissionDenied(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback) {
        rnCallNative("权限获取失败");
        // An ordinary denial asks again through the helper's callback. A denial by the system
        // opens the app settings instead.
        permissionHelper.request(permissionCallback);
    }

    @Override
    public void onPermissionDeniedBySystem(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback) {
        rnCallNative("权限获取失败");
        permissionHelper.openAppDetailsActivity();
    }

    @Override
    public void onCaptureProgress(boolean continuous) {
    }

    @Override
    public void onMediaCaptured(SAFCapturer.Type type, SAFFile safFile, File file) {
        // The captured file is wrapped in a one-element list so it uses the same upload path as a
        // picked file.
        List<SAFFile> safFiles = new ArrayList<>();
        safFiles.add(safFile);
        uploadFiles(safFiles);
    }

    @Override
    public void onMediaCaptureFailed(Exception e) {
        // A capture failure shows a toast only, and the callback is not answered.
        rnCallNative("选择媒体异常");
    }

    @Override
    public void onFilePicked(SAFPicker.Type type, List<SAFFile> list) {
        uploadFiles(list);
    }

    /**
     * A failed pick answers false.
     */
    @Override
    public void onFilePickerFailed(Exception e) {
        if (callback != null) {
            callback.invoke(false, "");
        }
    }

    public void uploadFiles(List<SAFFile> list) {
        List<File> files = FileTransUtil.transUriToFileList(mContext, list);
        if (checkFileType != null && !checkFileType.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String filePath = file.getAbsolutePath();
                String fileType = FileUtil.getFileExtension(filePath);
                // The check is a substring test. With checkFileType "pdf,docx", the extension
                // "doc" passes because it occurs inside "docx". A rejected file shows a toast and
                // returns without answering the callback.
                if (this.checkFileType.indexOf(fileType) == -1) {
                    Toast.makeText(mContext, "不支持的文件类型", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        // Only the first file is named and uploaded, so the list must hold at least one file or
        // get(0) throws.
        String filePath = files.get(0).getAbsolutePath();
        if (!filePath.isEmpty()) {
            // The name is the last path segment. For example, "/data/x/report.pdf" gives
            // "report.pdf".
            String[] splits = filePath.split(File.separator);
            String fileName = splits[splits.length - 1];
            Log.d("zxttag", "UploadImageViewModel: fileName" + fileName);
            paramsMap.put("fileName", fileName);
        }
        //执行加载框
        LoadingUtil.callLoading(LoadingUtil.SHOW_LOADING, "上传中...");
        // Generated once per upload and sent with every progress event, so JavaScript can tell
        // uploads apart.
        String uuid = UUID.randomUUID().toString();
        UploadFileViewModel model = new UploadFileViewModel(url, headerParams, paramsMap, "file", files.get(0).getAbsolutePath());
        model.uploadFile(new BaseViewModel.ViewListener() {

            float lastspeed = 0;

            @Override
            public void success() {
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, "");
                if (callback != null) {
                    // The response is read from the model once it reports success.
                    callback.invoke(true, model.responseData);
                }
            }

            @Override
            public void failure() {
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, "");
                if (callback != null) {
                    callback.invoke(false, "");
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                // progress * 100 / total is long division, truncated before the conversion to
                // float. For example, 450 of 1000 gives 45, which is skipped; 600 of 1000 gives
                // 60.0, which is sent. A total of zero throws.
                float speed = progress * 100 / total;
                // 仅在进度为20的整数倍时通知
                if (speed % 20 != 0) return;
                lastspeed = speed;
                String fileName = files.get(0).getName();
                JSONObject object = new JSONObject();
                object.put("fileName", fileName);
                object.put("uuid", uuid);
                // The speed is sent as a string such as "60.0" on the "localListener" channel
                // under "uploadSpeed".
                object.put("speed", String.valueOf(speed));
                Log.d("zxttag", "upload..." + object.toString());
                SendDataUtil.sendData("localListener", "uploadSpeed", object);
            }
        });
    }

}
