/*
 * Prints each step to standard out and asserts nothing, so the run fails only when a call throws.
 * It builds an activity, wraps it in a React context with a printing event emitter, and lets the
 * package create its modules. It then calls two of those modules as JavaScript would, and finally
 * asks the face kit for its version.
 */
package com.quasalix.example;

import android.app.Activity;

import com.dravelin.uniplugin.DravelinFaceLiveKit;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.quasalix.modules.DeviceInfoModule;
import com.quasalix.modules.ToastModule;
import com.quasalix.pkg.AnReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * The start: plays the hosts' part under Robolectric. React Native loads AnReactPackage and the
 * JavaScript side calls two modules; uni-app creates DravelinFaceLiveKit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        // Set before the modules are created, so it is already in place for any module that asks
        // the context for its activity.
        context.setCurrentActivity(activity);
        // Events that the modules emit end here and are printed with their name and payload.
        context.setDeviceEventEmitter((name, data) -> System.out.println("event " + name + ": " + data));

        // Besides building the modules, this hands the context to RNEventCaller, so events sent
        // through it reach the emitter above.
        List<NativeModule> modules = new AnReactPackage().createNativeModules(context);
        for (NativeModule module : modules) {
            System.out.println("module " + module.getName());
        }
        for (NativeModule module : modules) {
            if (module instanceof DeviceInfoModule) {
                ((DeviceInfoModule) module).getCurrentUniqueCode(args -> System.out.println("DeviceInfoModule.getCurrentUniqueCode -> " + Arrays.toString(args)));
                ((DeviceInfoModule) module).getCurrentNetState(args -> System.out.println("DeviceInfoModule.getCurrentNetState -> " + Arrays.toString(args)));
            } else if (module instanceof ToastModule) {
                ((ToastModule) module).rnCallNative("Hello from JavaScript");
                // Robolectric records toasts instead of drawing them, and this reads the text of
                // the latest one.
                System.out.println("ToastModule.rnCallNative -> toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        DravelinFaceLiveKit faceLiveKit = new DravelinFaceLiveKit();
        // Set by hand, as uni-app would set it, before any call on the kit.
        faceLiveKit.mUniSDKInstance = new UniSDKInstance(activity);
        System.out.println("DravelinFaceLiveKit.getVersion -> " + faceLiveKit.getVersion());
    }
}
