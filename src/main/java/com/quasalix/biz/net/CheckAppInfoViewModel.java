/*
 * Carries a URL, path and body into the base view model and keeps the parsed response as a JSON
 * string in responseData.
 */
package com.quasalix.biz.net;

import android.util.Log;

import com.quasalix.util.network.BaseViewModel;

import org.json.JSONObject;

public class CheckAppInfoViewModel extends BaseViewModel {
    public String responseData;

    public CheckAppInfoViewModel(String reqUrl,String reqCode,String reqText){
        this.requestURL=reqUrl;
        this.requestPath = reqCode;
        this.requestBody = reqText;
    }

    /**
     * Any exception, a null response included, is swallowed and leaves responseData unchanged; the
     * base onParser runs afterward either way.
     */
    @Override
    public void onParser(boolean isSucess, JSONObject responseObject) {
        try {
            Log.d("zxttag", "onParser: " + responseObject.toString());
            this.responseData = responseObject.toString();
        } catch (Exception ex) {
        }
        super.onParser(isSucess, responseObject);
    }
}
