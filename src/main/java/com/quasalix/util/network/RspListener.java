/*
 * Callbacks for a network request: the result arrives through the onParser overload that matches
 * its type, alongside progress counts and a loading-indicator toggle.
 */
package com.quasalix.util.network;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 网络请求结果回调
 */
public interface RspListener {
    void onParser(boolean isOK, JSONObject jsonObject);

    void onParser(boolean isOK, JSONArray jsonArray);

    void onParser(boolean isOK, Object object);

    void onProgress(long progress, long total);

    void onShowLoading(boolean show);
}
