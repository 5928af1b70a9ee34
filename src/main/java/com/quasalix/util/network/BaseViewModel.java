/*
 * Runs HTTP requests on AsyncTask background threads, using request settings held in public
 * fields, and reports the outcome to a ViewListener. Each request method stores the listener and
 * calls HttpQuery off the main thread. It then parses the reply as a JSON object on the UI thread
 * and routes it through onParser to success or failure. The fields must be set before a request
 * starts, and subclasses can override onParser to read the returned JSON. onProgress and
 * onShowLoading from RspListener are left empty here.
 */
package com.quasalix.util.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 基本页面ViewModel
 */
public class BaseViewModel implements RspListener, Serializable
{
    public boolean showLoading = false;//是否显示进度条

    /**
     * uploadFile passes this listener straight to HttpQuery.uploadFile together with the request.
     */
    public interface ViewListener{
        void success();
        void failure();
        void onProgress(long progress, long total);  // 文件上传进度
    }

    public Context context;

    public BaseViewModel()
    {

    }
    public BaseViewModel(Context context) {
        this.context = context;
    }

    /**
     * Each request method overwrites this field, and results are delivered to whatever listener is
     * stored when they arrive. An earlier request still running can therefore report to a newer
     * listener.
     */
    private ViewListener listener;

    public ViewListener getListener() {
        return listener;
    }


    /**
     * 回调给客户端
     * @param tag, boolean true or false
     */
    private void onResponceClient(boolean tag) {
        // true calls success and false calls failure; a missing listener is only logged.
        if(listener!=null)
        {
            if(tag==true)
            {
                listener.success();
            }else {
                listener.failure();
            }
        }else {
            Log.i("base_view_model","listener is null");
        }
    }

    /**
     * All three overloads ignore the payload and forward only isOK, so data handling belongs in a
     * subclass override.
     */
    @Override
    public void onParser(boolean isOK, JSONObject jsonObject)
    {
        onResponceClient(isOK);
    }

    @Override
    public void onParser(boolean isOK, JSONArray jsonArray)
    {
        onResponceClient(isOK);
    }

    @Override
    public void onParser(boolean isOK, Object object)
    {
        onResponceClient(isOK);
    }

    @Override
    public void onProgress(long progress, long total)
    {

    }

    @Override
    public void onShowLoading(boolean show)
    {

    }


    // http请求方法
    public HashMap<String, String> heardParams = new HashMap<String, String>();
    /**
     * sendPostJSONRequest only logs reqParams, while uploadFile sends heardParams and reqParams to
     * HttpQuery.uploadFile.
     */
    public HashMap<String, String> reqParams = new HashMap<String, String>();
    public String requestBody = "";



    /**
     * The form field name and local file path that uploadFile sends.
     */
    public String uploadFileParam = "";
    public String uploadFilePath = "";
    /**
     * For a JSON POST the target is requestURL + "/" + requestPath, so "base" and "login" give
     * "base/login". uploadFile uses requestURL alone.
     */
    public String requestURL = "";
    public String requestPath = "";

    public String getRequestPath() {
        return requestPath;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Sends requestBody as JSON to requestURL/requestPath, then reports the result through
     * onParser on the UI thread.
     */
    public void sendPostJSONRequest(final ViewListener listener) {
        this.listener = listener;
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                Log.i("请求参数：", reqParams.toString());
                //在这里做一些http请求的工作
                String retString=null;
                try {
                    // Any exception leaves retString null, which onPostExecute reports as a
                    // failure.
                    retString = HttpQuery.sendJsonRequest(requestURL + "/" + requestPath, requestBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retString;
            }

            @Override
            protected void onPostExecute(String result)
            {
                try
                {
                    // The cast picks the Object overload, because a bare null would match both the
                    // JSONObject and JSONArray overloads and fail to compile.
                    if (result == null) {
                        onParser(false, (Object) null);
                        return;
                    }

                    Log.e("返回参数：", result);

                    // A reply that is not a JSON object, such as an array or HTML, throws here and
                    // is only printed, so neither success nor failure is called.
                    JSONObject jsonobject = new JSONObject(result);
                    onParser(true, jsonobject);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Uploads the file at uploadFilePath to requestURL, using the same reply handling as
     * sendPostJSONRequest.
     */
    public void uploadFile(ViewListener listener) {
        this.listener = listener;

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                Log.i("请求参数：", reqParams.toString());
                String retString=null;
                try {
                    // URI.create throws IllegalArgumentException on a malformed requestURL; that
                    // ends up as a null result and a failure callback.
                    retString = HttpQuery.uploadFile(URI.create(requestURL).toString(), heardParams, reqParams, uploadFileParam, uploadFilePath, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retString;
            }

            @Override
            protected void onPostExecute(String result) {
                try
                {
                    if (result == null) {
                        onParser(false, (Object) null);
                        return;
                    }

                    Log.e("返回参数：", result);

                    JSONObject jsonobject = new JSONObject(result);
                    onParser(true, jsonobject);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * True only for code 1, so 0 or 2 give false.
     */
    public boolean isErrorSuccess(int nRetCode) {
        if(nRetCode != 1) {
            return false;
        }else {
            return true;
        }
    }
}
