/*
 * Uploads one local file to an OBS bucket on a worker thread and reports the outcome as JSON
 * through SendDataUtil on the "localListener" channel. The constructor fixes the object key and
 * fills an UploadItemModel. run claims a spare multipart upload and hands the file to the SDK's
 * uploadFile. While the transfer runs it sends "uploadCloudSpeed" events, then sends one
 * "uploadCloudFinish" event and aborts the spare upload. aboutUploadFile can be called from
 * another thread to abort the key's open uploads.
 */
package com.quasalix.util.obs;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AbortMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.ListMultipartUploadsRequest;
import com.obs.services.model.MultipartUpload;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.UploadFileRequest;
import com.quasalix.util.SendDataUtil;

import java.io.File;

public class ObsUploadItem implements Runnable {

    private ObsClient obsClient;
    private File uploadFile;
    private String bucketName;
    private String endPoint;
    private String objectkey;
    private String ak;
    private String sk;
    private String uuid;
    /**
     * Serialized as the finish payload; every field except the status code is filled in the
     * constructor.
     */
    private UploadItemModel uploadItemModel=new UploadItemModel();

    private String uploadId;
    private String serverHost;
    private String fileName;
    private String fileType;

    public ObsUploadItem(String serverHost, String endPoint, String objectkey, String ak, String sk, String bucketName, File uploadFile, ObsClient obsClient, String uuid, String fileType) {
        this.endPoint = endPoint;
        this.serverHost = serverHost;
        // The key is the given prefix followed directly by the file name, so prefix "docs/" and
        // file "a.png" give "docs/a.png"; no separator is inserted.
        this.objectkey = objectkey + uploadFile.getName();
        this.ak = ak;
        this.sk = sk;
        this.bucketName = bucketName;
        this.uploadFile = uploadFile;
        this.obsClient = obsClient;
        this.uuid = uuid;
        this.fileType = fileType;
        this.fileName = uploadFile.getName();

        uploadItemModel.setFileName(this.uploadFile.getName());
        uploadItemModel.setFilePath(uploadFile.getAbsolutePath());
        // The reported URL is serverHost joined directly to the full key, e.g. "h/" with key
        // "docs/a.png" gives "h/docs/a.png".
        uploadItemModel.setUrl(serverHost + this.objectkey);
        uploadItemModel.setFileType(fileType);
        uploadItemModel.setUuid(uuid);

    }

    @Override
    public void run() {

        UploadFileRequest request = new UploadFileRequest(this.bucketName, this.objectkey);
        request.setUploadFile(this.uploadFile.getPath());
        // Five part uploads run in parallel with 10 KB parts; with checkpointing off no resume
        // record is kept, so an interrupted transfer cannot continue from saved state.
        request.setTaskNum(5);
        request.setPartSize(1024 * 10L);
        request.setEnableCheckpoint(false);
        request.setProgressInterval(1024 * 1024L);
        request.setProgressListener(new ProgressListener() {
            @Override
            public void progressChanged(ProgressStatus status) {
                JSONObject callBackObj = new JSONObject();
                callBackObj.put("uuid", uuid);
                callBackObj.put("fileName", fileName);
                callBackObj.put("fileType", fileType);
                // The "speed" field carries the transfer percentage, not a rate.
                callBackObj.put("speed", status.getTransferPercentage());
                Log.i("zxttag", "upload spped >>> :" + callBackObj.toString());
                SendDataUtil.sendData("localListener", "uploadCloudSpeed", callBackObj.toString());
            }
        });

        try {
            // If initiating the claimed upload throws, uploadFile never runs and the catch below
            // reports status -1.
            uploadId = claimUploadId();
            CompleteMultipartUploadResult result = obsClient.uploadFile(request);
            // On success the model carries the status code returned when the multipart upload
            // completes.
            uploadItemModel.setStatusCode(result.getStatusCode());
            String jsonStr = JSON.toJSON(uploadItemModel).toString();
            SendDataUtil.sendData("localListener","uploadCloudFinish",jsonStr);
            Log.d("zxttag", "finish callback :"+jsonStr);
        } catch (Exception e) {
            // Any exception is reported as status -1 under the same "uploadCloudFinish" event as
            // success, so listeners tell the two apart only by the code.
            uploadItemModel.setStatusCode(-1);

            String jsonStr = JSON.toJSON(uploadItemModel).toString();
            SendDataUtil.sendData("localListener","uploadCloudFinish",jsonStr);
            Log.d("zxttag", "finish error callback :"+jsonStr);
            e.printStackTrace();
        } finally {
            // The claimed upload carries no parts, so it is released once the file's upload has
            // ended (it is already gone when aboutUploadFile aborted it).
            try {
                // A failure here is only logged, so it never changes the finish event already
                // sent.
                obsClient.abortMultipartUpload(new AbortMultipartUploadRequest(this.bucketName, this.objectkey, this.uploadId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Aborts each open multipart upload of this item's key: the claimed one and the one that
     * uploadFile runs, so the transfer stops and run reports -1.
     */
    public void aboutUploadFile() {
        ListMultipartUploadsRequest listRequest = new ListMultipartUploadsRequest(this.bucketName);
        listRequest.setPrefix(this.objectkey);
        // The prefix listing also returns longer keys sharing the prefix, such as
        // "docs/a.png.bak", so only exact key matches are aborted; errors from the list or abort
        // calls reach the caller.
        for (MultipartUpload upload : obsClient.listMultipartUploads(listRequest).getMultipartTaskList()) {
            if (upload.getObjectKey().equals(this.objectkey)) {
                AbortMultipartUploadRequest abortMultipartUploadRequest = new AbortMultipartUploadRequest(this.bucketName, this.objectkey, upload.getUploadId());
                obsClient.abortMultipartUpload(abortMultipartUploadRequest);
            }
        }
    }

    private String claimUploadId() throws ObsException {
        InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(this.bucketName, this.objectkey);
        InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(initiateMultipartUploadRequest);
        return result.getUploadId();
    }

    public String getUploadId() {
        return this.uploadId;
    }


    public String getUUID() {
        return this.uuid;
    }

    /**
     * A value set here is overwritten when run claims its own upload ID.
     */
    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

}
