/*
 * A React Native module lets JS either pick files with the SAF picker or pass a JSON list of
 * paths, then uploads each file to an OBS bucket on a thread pool. Both entry points store the
 * target settings (bucket, host, key prefix, file type, callback) in fields and build a fresh
 * five-thread pool and ObsClient before any upload starts. Picker results travel from
 * onActivityResult through SAFPicker to onFilePicked or onMediaCaptured, which replace fileList
 * and start uploadFile on a new thread. uploadFile reports names and uuids to the callback first,
 * then queues one ObsUploadItem per file, waits for the pool to end and closes the client.
 * uploadFileList keeps every queued item so aboutUploadFile can stop one by uuid.
 */
package com.quasalix.modules;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.quasalix.pkg.AnReactPackage;
import com.quasalix.util.FileTransUtil;
import com.quasalix.util.obs.ObsUploadItem;
import com.virudhairaj.saf.PermissionHelper;
import com.virudhairaj.saf.PermissionListener;
import com.virudhairaj.saf.SAFCapturer;
import com.virudhairaj.saf.SAFFile;
import com.virudhairaj.saf.SAFPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UploadCloudFileModel extends ReactContextBaseJavaModule implements ActivityEventListener, SAFPicker.Callback, SAFCapturer.Callback,PermissionListener {
    private static final String endPoint = "http://obs.cn-north-4.myhuaweicloud.com/";
    private static final String ak = "YOUR_OBS_ACCESS_KEY";
    private static final String sk = "YOUR_OBS_SECRET_KEY";
    /**
     * Rebuilt for the current activity by each selectFile; onActivityResult hands the picker
     * result to it.
     */
    private SAFPicker safPicker;

    private String serverHost;
    private String fileTypes;
    private String objectKey;
    private String bucketName;
    private Callback callback;
    /**
     * Files of the next upload, read by index in uploadFile; uploadFiles clears and refills it,
     * while picker callbacks replace the whole list.
     */
    private List<File> fileList = new ArrayList<>();
    ExecutorService executorService;
    private ObsClient obsClient;
    private static final int REQUEST_CHOOSE_FILE = 23;
    private ReactApplicationContext mContext;
    /**
     * UUIDs supplied by JS through uploadFiles; when non-empty, uploadFile takes them by position
     * instead of generating random ones.
     */
    private List<String> uuidList = new ArrayList<>();
    private int maxFileCount;
    private int maxFileSize;
    private int compMaxFileSize;
    private String checkFileType;
    private int playbackTimes;
    /**
     * Synchronized because items are added on the upload thread and searched on the bridge thread
     * by aboutUploadFile.
     */
    private List<ObsUploadItem> uploadFileList=Collections.synchronizedList(new ArrayList<>());
    public UploadCloudFileModel(ReactApplicationContext reactContext) {
        super( reactContext);
        mContext=reactContext;
    }

    /**
     * fileObj is a JSON array whose elements give a filePath and its UUID at the same index; the
     * callback fires from the background thread once the file list has been read.
     */
    @ReactMethod
    public void uploadFiles(String bucketName, String serverHost, String objectKey, String fileTypes, String fileObj, Callback callback){
        this.objectKey = objectKey;
        this.fileTypes = fileTypes;
        this.serverHost = serverHost;
        this.bucketName = bucketName;
        this.callback = callback;

        // A new pool and client per call; a run already in progress keeps the ones it copied.
        executorService = Executors.newFixedThreadPool(5);
        ObsConfiguration config = new ObsConfiguration();
        config.setSocketTimeout(30000);
        config.setConnectionTimeout(10000);

        config.setEndPoint(endPoint);
        /*
         * Create OBS client instance
         */
        obsClient = new ObsClient(ak, sk, config);
        JSONArray jsonArray = JSONArray.parseArray(fileObj);
        fileList.clear();
        uuidList.clear();
        // An element whose read throws is logged and skipped, and the loop moves on to the next
        // one.
        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                fileList.add(new File(jsonArray.getJSONObject(i).getString("filePath")));
                uuidList.add(jsonArray.getJSONObject(i).getString("UUID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadFileInBackground();
    }

    /**
     * uploadFile blocks until every upload ends, so it runs on its own thread instead of the
     * bridge's or a picker callback's.
     */
    private void uploadFileInBackground() {
        new Thread(){
            @Override public void run() {
                uploadFile();
            }
        }.start();
    }

    @ReactMethod
    public void selectFile(String bucketName, String serverHost, String objectKey,int maxFileCount,int maxFileSize,String fileTypes ,String checkFileType, int playbackTimes, Callback callback){
        this.maxFileCount = maxFileCount;
        safPicker = SAFPicker.with(getCurrentActivity());
        safPicker.setCallback(this);

        // Registered so the picker's activity result reaches this module; onActivityResult removes
        // it only on RESULT_OK.
        getReactApplicationContext().addActivityEventListener(this);
        // Normalises the key prefix to end with "/": null or "" gives "/", "docs" gives "docs/",
        // "docs/" stays as is.
        if(objectKey == null || objectKey.length() == 0){
            this.objectKey = "/";
        }else if(!objectKey.substring(objectKey.length()-1).equals("/")){
            this.objectKey = objectKey+"/";
        } else{
            this.objectKey = objectKey;
        }
        this.fileTypes = fileTypes;
        this.playbackTimes = playbackTimes;
        this.serverHost = serverHost;
        this.bucketName = bucketName;
        this.maxFileSize = maxFileSize;
        // Megabytes converted to bytes, e.g. 10 gives 10 * 1024 * 1024 = 10485760.
        this.compMaxFileSize = maxFileSize * 1024 * 1024;
        this.checkFileType = checkFileType;
        this.callback = callback;
        // Picked files get new UUIDs, not those of an earlier uploadFiles call.
        uuidList.clear();

        executorService = Executors.newFixedThreadPool(5);
        ObsConfiguration config = new ObsConfiguration();
        config.setSocketTimeout(30000);
        config.setConnectionTimeout(10000);
        config.setEndPoint(endPoint);
        /*
         * Create OBS client instance
         */
        obsClient = new ObsClient(ak, sk, config);
        // Matched case-insensitively: "image" opens the photo picker, "vedio" the video picker,
        // anything else the generic file picker; multiple selection is allowed only when
        // maxFileCount > 1.
        if(fileTypes.toLowerCase().equals("image")){
            safPicker.startPickerIntent(SAFPicker.Type.photo,maxFileCount >1); //选择图片

        }
        else if(fileTypes.toLowerCase().equals("vedio")){
            safPicker.startPickerIntent(SAFPicker.Type.video,maxFileCount >1); //选择的视频
        }
        else{
            safPicker.startPickerIntent(SAFPicker.Type.file,maxFileCount >1); //选择的文件
        }

    }

    @ReactMethod
    public void aboutUploadFile(String uploadId){
        // Does nothing unless enableShowWidget is set. Only the first item with a matching uuid
        // is stopped.
        if(!AnReactPackage.enableShowWidget)return;
        for (int i = 0; i <uploadFileList.size(); i++) {
            ObsUploadItem objUploadItem=uploadFileList.get(i);
            if(objUploadItem.getUUID().equals(uploadId)){
                objUploadItem.aboutUploadFile();
                return;
            }
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("zxttag", "onActivityResult: "+requestCode);
            if (resultCode != Activity.RESULT_OK) return;

            getReactApplicationContext().removeActivityEventListener(this);
            safPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two passes over fileList: the first builds the reply and invokes the callback before any
     * upload has finished, the second queues the uploads.
     */
    private void uploadFile() {
        // This run's pool and client: a later uploadFiles or selectFile replaces the fields while
        // this run still waits on them.
        ExecutorService executorService = this.executorService;
        ObsClient obsClient = this.obsClient;
        List<String> UUIDArray = new LinkedList<>();
        JSONArray successInfo = new JSONArray();
        for (int i = 0; i < this.fileList.size(); i++){
            String fileName = fileList.get(i).getName();
            String uuid= UUID.randomUUID().toString();
            JSONObject obj = new JSONObject();
            obj.put("fileName", fileName);
            obj.put("fileType", this.fileTypes);
            Log.d("zxttag", "uploadFile: uuidList :::::"+uuidList);
            // Example: two files with uuidList ["a","b"] report uuids a and b; with uuidList
            // empty, each file gets the random uuid generated above.
            if(uuidList.size()>0){
                obj.put("uuid", uuidList.get(i));
                UUIDArray.add(uuidList.get(i));
            }
            else {
                obj.put("uuid", uuid);
                UUIDArray.add(uuid);
            }
            successInfo.add(obj);
        }
        this.callback.invoke(200, successInfo.toString());
        for(int i = 0; i< this.fileList.size(); i++){
            // Each item gets this run's client and the same uuid that was reported to JS for that
            // index.
            ObsUploadItem obsUploadItem = new ObsUploadItem(this.serverHost, this.endPoint, this.objectKey, this.ak, this.sk, this.bucketName, this.fileList.get(i), obsClient, UUIDArray.get(i),this.fileTypes);
            uploadFileList.add(obsUploadItem);
            executorService.execute(obsUploadItem);
        }

        Log.d("zxttag", "onActivityResult: 1");
        // shutdown lets the queued items finish but accepts no new ones; the loop then waits in
        // 5-second steps, and an interrupt is only logged before waiting again.
        executorService.shutdown();
        // wait for all tasks finish
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // All items of this run share this client, so it is closed only after the pool has
        // terminated.
        if (obsClient != null) {
            try {
                /*
                 * Close obs client
                 */
                obsClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the duration metadata in milliseconds and divides by 1000 with integer division, so
     * 12345 gives 12 seconds; any exception, including missing metadata making parseInt fail,
     * leaves the result at -1.
     */
    private int getVedioTimeLong(String photoPath) {
        int retime =-1;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(photoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            retime = Integer.parseInt(time)/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retime;
    }

       @ReactMethod
    public void rnCallNative(String arg){
        Toast.makeText(mContext, arg, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onPermissionDenied(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback) {
        rnCallNative("权限获取失败");
        permissionHelper.request(permissionCallback);
    }
    @Override
    public void onPermissionDeniedBySystem(PermissionHelper permissionHelper, PermissionHelper.PermissionCallback permissionCallback) {
        rnCallNative("权限获取失败");
        permissionHelper.openAppDetailsActivity();
    }

    @Override
    public void onCaptureProgress(boolean b) {

    }

    @Override public void onMediaCaptured(SAFCapturer.Type type, SAFFile safFile, File file) {
        // A captured item becomes a one-file list converted from its SAF uri; uuidList is left as
        // it is.
        fileList = new ArrayList<>();
        fileList.add(FileTransUtil.transUriToFile(mContext,safFile));
        uploadFileInBackground();
        Log.d("zxttag", "onMediaCaptured: "+fileList.size());
    }

    @Override public void onMediaCaptureFailed(Exception e) {
        rnCallNative("选择媒体异常");
    }

    @Override public void onPickerProgress(int i) {
    }

    @Override public void onFilePicked(SAFPicker.Type type, List<SAFFile> safFiles) {
        // Only warns when the count is too high; every picked file is still converted and
        // uploaded.
        Log.d("zxttag", "onMediaCaptured: "+safFiles.size());
        if(safFiles.size() > maxFileCount){
            rnCallNative("图片数量超过最大选择数量");
        }
        fileList =   FileTransUtil.transUriToFileList(mContext,safFiles);
        uploadFileInBackground();
    }

    @Override public void onFilePickerFailed(Exception e) {
        rnCallNative("文件选择失败");
    }

    @Override public void onNewIntent(Intent intent) {

    }
    /**
     * Emits the event to JS through the device event emitter of this module's React context.
     */
    private void sendEvent(String eventName, Object params) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }


    @Override
    public String getName() {
        return "UploadCloudFileModel";
    }
}
