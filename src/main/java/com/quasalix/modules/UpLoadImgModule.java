/*
 * Lets JavaScript pick a gallery image or take a camera photo, then uploads that file as a
 * multipart request and reports the outcome through a React Native Callback. selectImage and
 * selectCamera store the upload URL, token header, extra form fields, size limit and callback in
 * shared fields, then launch an external activity. onActivityResult routes the result either to
 * uploadCameraFile or to the SAF picker, which calls back into onFilePicked and then uploadFile.
 * Both upload paths run the same name, size and progress logic against whatever the most recent
 * select call stored.
 */
package com.quasalix.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.quasalix.biz.net.UploadImageViewModel;
import com.quasalix.util.FileTransUtil;
import com.quasalix.util.LoadingUtil;
import com.quasalix.util.SendDataUtil;
import com.quasalix.util.image.ImageZipUtil;
import com.quasalix.util.network.BaseViewModel;
import com.virudhairaj.saf.PermissionHelper;
import com.virudhairaj.saf.PermissionListener;
import com.virudhairaj.saf.SAFCapturer;
import com.virudhairaj.saf.SAFFile;
import com.virudhairaj.saf.SAFPicker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UpLoadImgModule extends ReactContextBaseJavaModule implements ActivityEventListener, SAFPicker.Callback, SAFCapturer.Callback, PermissionListener {

    private static final int REQUEST_CHOOSE_PHOTO = 23;
    /**
     * Only REQUEST_TAKE_PHOTO is checked in onActivityResult; any other request code is handed to
     * the SAF picker.
     */
    private static final int REQUEST_TAKE_PHOTO = 24;

    private Context mContext;
    /**
     * Replaced by uploadUrl on every select call, so this initial value is only used if an upload
     * runs before any call.
     */
    private String url = "http://203.0.113.10:6688/user/api/upload";
    /**
     * Replaced wholesale on each select call; uploadFile and uploadCameraFile then add a
     * "fileName" entry to it.
     */
    private HashMap paramsMap = new HashMap();
    /**
     * The token is only ever put, never removed, so a token from an earlier call is still sent
     * when a later call passes an empty or null token.
     */
    private HashMap<String, String> headerParams = new HashMap<>();
    /**
     * When true, both upload paths replace the file path with the one returned by
     * ImageZipUtil.zipImagePic, passing width and height.
     */
    private boolean isNeedCompress = false;
    private int width = 800;
    private int height = 600;
    private Callback callback;
    /**
     * Upload limit in megabytes, compared as checkfilesize * 1024 * 1024 bytes; 10 gives a limit
     * of 10,485,760 bytes.
     */
    private int checkfilesize = 10;

    private SAFPicker safPicker;

    String fileDictionary = "";
    String filePath = "";
    private Uri imageUri;

    public UpLoadImgModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;

        // Both paths sit under the app's external files directory, and filePath is one fixed name,
        // so every camera capture reuses the same file.
        fileDictionary = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "odxapp";

        filePath = fileDictionary + File.separator + "output_image.jpg";

    }

    @Override
    public String getName() {
        return "UpLoadImgModule";
    }

    @ReactMethod
    public void rnCallNative(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    @ReactMethod
    public void selectImage(String uploadUrl, int fileSize, String token, ReadableMap paramsJson, Callback callback) {
        // onActivityResult unregisters this listener on its first call, so each select call has to
        // register it again.
        getReactApplicationContext().addActivityEventListener(this);
        safPicker = SAFPicker.with(getCurrentActivity());
        safPicker.setCallback(this);

        this.checkfilesize = fileSize;
        this.url = uploadUrl;
        if (token != null && !token.trim().isEmpty()) {
            headerParams.put("token", token);
        }
        paramsMap = paramsJson.toHashMap();
        this.callback = callback;

        safPicker.startPickerIntent(SAFPicker.Type.photo, false);
    }

    @ReactMethod
    public void selectCamera(String uploadUrl, int fileSize, String token, ReadableMap paramsJson, Callback callback) {
        getReactApplicationContext().addActivityEventListener(this);

        // The camera path needs storage and camera permissions first; on denial only a toast
        // appears and the JS callback is never invoked.
        AndPermission.with(mContext)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> data) {
                        checkfilesize = fileSize;
                        selectCameraCallNext(uploadUrl, token, paramsJson, callback);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> data) {
                        Toast.makeText(mContext, "请前往手机设置，打开相机及文件读写权限", Toast.LENGTH_LONG).show();
                    }
                })
                .start();

    }

    public void selectCameraCallNext(String uploadUrl, String token, ReadableMap paramsJson, Callback callback) {
        Log.d("apptag", "selectCamera: =====");
        this.url = uploadUrl;
        if (token != null && !token.trim().isEmpty()) {
            headerParams.put("token", token);
        }
        paramsMap = paramsJson.toHashMap();
        this.callback = callback;

        File fileDi = new File(fileDictionary);
        if (!fileDi.exists()) {
            fileDi.mkdirs();
        }

        File newFile = new File(filePath);
        try {
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }

            // The old file is deleted and recreated empty so the camera app writes into a fresh
            // file at the same path.
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.createNewFile();

            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws and the catch reports failure to JS.
            imageUri = FileProvider.getUriForFile(mContext, "com.quasalix.fileProvider", newFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            getCurrentActivity().startActivityForResult(camera, REQUEST_TAKE_PHOTO);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure to prepare the capture is reported to JS as (false, "").
            callback.invoke(false, "");
        }
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
        // Removed before dispatching, so a later unrelated result does not reach this module.
        getReactApplicationContext().removeActivityEventListener(this);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // A cancelled or failed capture starts no upload and leaves the stored callback
            // uninvoked.
            if (resultCode == Activity.RESULT_OK) {
                uploadCameraFile();
            }
        } else {
            // The SAF picker turns the result into onFilePicked or onFilePickerFailed.
            safPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads a file picked through SAF: it copies the content to a local file, optionally
     * compresses it, enforces the size limit and then posts it with the fields and token stored by
     * selectImage.
     */
    private void uploadFile(SAFFile file) {

        // Copy the picked content to a local file before uploading
        String newPicPath = FileTransUtil.transUriToFile(mContext, file).getAbsolutePath();

        if (isNeedCompress) {
            newPicPath = ImageZipUtil.zipImagePic(mContext, newPicPath, width, height);
        }

        if (!newPicPath.isEmpty()) {
            // The last path segment becomes the "fileName" form field; for example
            // ".../odxapp/output_image.jpg" yields "output_image.jpg".
            String[] picPathArr = newPicPath.split(File.separator);
            String picName = picPathArr[picPathArr.length - 1];
            Log.d("apptag", "UploadImageViewModel: fileName" + picName);
            paramsMap.put("fileName", picName);

            try {
                File newFile = new File(newPicPath);
                // A file over the limit shows a toast, reports (false, "") and returns before any
                // loading indicator is shown or any request is made.
                if (newFile.length() > 0 && newFile.length() > checkfilesize * 1024 * 1024) {
                    LoadingUtil.callToast("上传文件类型PNG、JPG、JPEG大小" + checkfilesize + "M以下");
                    if (callback != null) {
                        callback.invoke(false, "");
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Both success and failure hide this indicator before calling back to JS.
        LoadingUtil.callLoading(LoadingUtil.SHOW_LOADING, "上传中...");

        UploadImageViewModel model = new UploadImageViewModel(url, headerParams, paramsMap, "file", newPicPath);
        // A single UUID is created per upload, so JS can match every progress event to one
        // transfer.
        String uuid = UUID.randomUUID().toString();
        String finalNewPicPath = newPicPath;
        model.uploadFile(new BaseViewModel.ViewListener() {

            float lastspeed = 0;

            @Override
            public void success() {
                Log.d("apptag", "success: finish...result " + model.responseData);
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, ""); //关闭loading
                if (callback != null) {
                    callback.invoke(true, model.responseData);
                }
            }

            @Override
            public void failure() {
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, ""); //关闭loading
                if (callback != null) {
                    callback.invoke(false, model.responseData);
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Integer division runs before the value becomes a float, so this is a whole
                // percent; for example 300 of 1000 bytes gives 30 and is skipped, while 400 of
                // 1000 gives 40 and is sent.
                float speed = currentSize * 100 / totalSize;

                // Only whole multiples of 20 (0, 20, 40, 60, 80, 100) reach JS, which throttles
                // the events.
                if (speed % 20 != 0) {
                    return;
                }

                lastspeed = speed;
                Log.d("apptag", "speed......" + speed);
                JSONObject params = new JSONObject();
                params.put("fileName", new File(finalNewPicPath).getName());  // 文件名称
                params.put("speed", String.valueOf(speed));
                params.put("uuid", uuid);

                // Emits the progress to JS as an "uploadSpeed" event carrying the file name, the
                // percent as a string and the upload's UUID.
                SendDataUtil.sendData("localListener", "uploadSpeed", params);
            }
        });

    }

    /**
     * Uploads the camera photo from the fixed filePath the camera wrote to, using the same name,
     * size, loading and progress steps as uploadFile.
     */
    private void uploadCameraFile() {
        String newFilePath = filePath;

        if (isNeedCompress) {
            newFilePath = ImageZipUtil.zipImagePic(mContext, newFilePath, width, height);
        }

        if (!newFilePath.isEmpty()) {
            String[] picPathArr = newFilePath.split(File.separator);
            String picName = picPathArr[picPathArr.length - 1];
            Log.d("apptag", "UploadImageViewModel: fileName" + picName);
            paramsMap.put("fileName", picName);

            try {
                File pictureFile = new File(newFilePath);
                // The same size limit applies as in uploadFile; an oversized photo reports (false,
                // "") and is not sent.
                if(pictureFile.length() > 0 && pictureFile.length() > checkfilesize * 1024 * 1024){
                    LoadingUtil.callToast("上传文件类型PNG、JPG、JPEG大小"+checkfilesize+"M以下");
                    if (callback != null) {
                        callback.invoke(false, "");
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        LoadingUtil.callLoading(LoadingUtil.SHOW_LOADING, "上传中...");

        String uuid = UUID.randomUUID().toString();

        UploadImageViewModel model = new UploadImageViewModel(url, headerParams, paramsMap, "file", newFilePath);
        String finalNewFilePath = newFilePath;
        model.uploadFile(new BaseViewModel.ViewListener() {

            float lastspeed = 0;

            @Override
            public void success() {
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, ""); //关闭loading
                Log.d("apptag", "success: finish...result " + model.responseData);
                if (callback != null) {
                    callback.invoke(true, model.responseData);
                }
            }

            @Override
            public void failure() {
                LoadingUtil.callLoading(LoadingUtil.HIDDEN_LOADING, ""); //关闭loading
                if (callback != null) {
                    callback.invoke(false, model.responseData);
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Same whole-percent calculation and 20-step filter as uploadFile, so for example
                // 1000 of 5000 bytes gives 20 and is sent.
                float speed = currentSize * 100 / totalSize;

                if (speed % 20 != 0) {
                    return;
                }

                lastspeed = speed;
                Log.d("apptag", "speed......" + speed);
                Log.d("apptag", "lastspeed......" + lastspeed);

                JSONObject params = new JSONObject();
                params.put("fileName", new File(finalNewFilePath).getName());  // 文件名称
                params.put("speed", String.valueOf(speed));
                params.put("uuid", uuid);
                SendDataUtil.sendData("localListener", "uploadSpeed", params);
            }
        });
    }

    @Override
    public void onPickerProgress(int progressPercent) {

    }

    @Override
    public void onFilePickerFailed(Exception e) {

    }

    @Override
    public void onPermissionDenied(PermissionHelper helper, PermissionHelper.PermissionCallback callback) {
        // Shows a toast and asks for the permission again through the helper.
        rnCallNative("权限获取失败");
        helper.request(callback);
    }

    @Override
    public void onPermissionDeniedBySystem(PermissionHelper helper, PermissionHelper.PermissionCallback callback) {
        rnCallNative("权限获取失败");
        // When the system will no longer prompt, this opens the app's settings page so the user
        // can grant the permission there.
        helper.openAppDetailsActivity();
    }

    @Override
    public void onMediaCaptured(SAFCapturer.Type type, SAFFile safFile, File file) {
        // A captured item goes through the same upload path as a picked one.
        uploadFile(safFile);
    }

    @Override
    public void onMediaCaptureFailed(Exception e) {
        rnCallNative("选择媒体异常");
    }

    @Override
    public void onCaptureProgress(boolean inProgress) {

    }

    @Override
    public void onFilePicked(SAFPicker.Type type, List<SAFFile> list) {

        Log.d("apptag", "onFilePicked: " + list.size());

        // Only the first picked file is uploaded; any others in the list are ignored.
        SAFFile file = list.get(0);
        uploadFile(file);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

}
