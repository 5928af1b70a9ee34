/*
 * Same upload setup and response handling as UploadFileViewModel, plus a log line written when an
 * instance is constructed.
 */
package com.quasalix.biz.net;

import android.util.Log;

import com.quasalix.util.network.BaseViewModel;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadImageViewModel extends BaseViewModel {
    public String responseData;

    public UploadImageViewModel(String reqUrl, HashMap<String, String> reqHeadParams, HashMap<String, String> reqParams, String imgParam, String imgPath){
        Log.d("zxttag", " ============================ in in in ");
        this.requestURL = reqUrl;
        this.uploadFileParam = imgParam;
        this.uploadFilePath = imgPath;
        // The header and parameter maps replace the base ones only when non-null.
        if (reqHeadParams != null){
            this.heardParams = reqHeadParams;
        }
        if (reqParams != null){
            this.reqParams = reqParams;
        }
    }

    /**
     * putOpt adds "source" with the image path, so the stored string records which file the
     * response belongs to. A null response throws inside the try and leaves responseData unchanged
     * before the base onParser runs.
     */
    @Override
    public void onParser(boolean isSucess, JSONObject responseObject) {
        try {
            responseObject.putOpt("source", this.uploadFilePath);
            Log.d("zxttag", "onParser: " + responseObject.toString());
            this.responseData = responseObject.toString();
        } catch (Exception ex) {
        }
        super.onParser(isSucess, responseObject);
    }
}
