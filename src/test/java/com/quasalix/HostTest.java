package com.quasalix;

import android.app.Activity;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.quasalix.pkg.AnReactPackage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Plays React Native's part as the start example does: an activity, the context with it as the
 * current activity and a JavaScript-side emitter that records each event, and the modules that
 * AnReactPackage creates.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Activity activity;
    protected ReactApplicationContext context;
    protected List<NativeModule> modules;
    /** Each event as [name, its map]. */
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUpHost() {
        AnReactPackage.enableShowWidget = true;
        // FileProvider keeps its roots in a static cache; each test has its own external files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(activity.getApplication());
        context.setCurrentActivity(activity);
        context.setDeviceEventEmitter((name, data) -> events.add(new Object[]{name, ((WritableMap) data).toHashMap()}));
        modules = new AnReactPackage().createNativeModules(context);
    }

    protected <T> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no module " + type);
    }

    /** The maps of the events with this name and method, in order. */
    protected List<Map<String, Object>> events(String name, String method) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object[] event : events) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) event[1];
            if (event[0].equals(name) && method.equals(map.get("method"))) {
                found.add(map);
            }
        }
        return found;
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
