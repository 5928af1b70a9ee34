/*
 * Shows a long toast with a message sent from JavaScript. When the shared
 * AnReactPackage.enableShowWidget flag is false, the call does nothing.
 */
package com.quasalix.modules;

import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quasalix.pkg.AnReactPackage;

public class ToastModule extends ReactContextBaseJavaModule {

    /**
     * The application context from the constructor, used only to build the toast.
     */
    private Context mContext;
    public ToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "ToastModule";
    }

    @ReactMethod
    public void rnCallNative(String msg){
        if (AnReactPackage.enableShowWidget == false) return;
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
