package com.quasalix.pkg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.quasalix.modules.DeviceInfoModule;
import com.quasalix.modules.FaceCheckModule;
import com.quasalix.modules.LocationModule;
import com.quasalix.modules.ToastModule;
import com.quasalix.modules.UpLoadFileModule;
import com.quasalix.modules.UpLoadImgModule;
import com.quasalix.modules.UploadAPPModule;
import com.quasalix.modules.UploadCloudFileModel;
import com.quasalix.util.RNEventCaller;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's React Native package: creates the native modules and hands the context on to
 * RNEventCaller, through which events reach JavaScript.
 */
public class AnReactPackage implements ReactPackage {
    /**
     * While false, the modules that show dialogs, toasts or screens do nothing.
     */
    public static boolean enableShowWidget = true;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        RNEventCaller.setReactContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DeviceInfoModule(reactContext));
        modules.add(new FaceCheckModule(reactContext));
        modules.add(new LocationModule(reactContext));
        modules.add(new ToastModule(reactContext));
        modules.add(new UpLoadFileModule(reactContext));
        modules.add(new UpLoadImgModule(reactContext));
        modules.add(new UploadAPPModule(reactContext));
        modules.add(new UploadCloudFileModel(reactContext));
        return modules;
    }
}
