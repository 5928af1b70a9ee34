/*
 * Sets up a file upload on the base view model: the URL, the file parameter name, the file path,
 * and the header and body maps.
 */
package com.quasalix.biz.net;

import android.util.Log;

import com.quasalix.util.network.BaseViewModel;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadFileViewModel extends BaseViewModel {
     public String responseData;

     public UploadFileViewModel(String reqUrl, HashMap<String, String> reqHeadParams, HashMap<String, String> reqParams, String imgParam, String imgPath){
          this.requestURL = reqUrl;
          this.uploadFileParam = imgParam;
          this.uploadFilePath = imgPath;
          // Null maps are skipped, so whatever the base class already holds is kept.
          if (reqHeadParams != null){
               this.heardParams = reqHeadParams;
          }
          if (reqParams != null){
               this.reqParams = reqParams;
          }
     }

     /**
      * Tags the response with the uploaded file path under "source" before storing it as a string.
      * Any exception leaves responseData unchanged, and the base onParser still runs.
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
