package rbi.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider;
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge;
import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import standin.backend.LocalBackend;

/**
 * Starts the app under Robolectric as Android launches it (with the stand-in backend), and talks to
 * it as its web page and the SDK's native core do. Activities the app starts are launched, and
 * finished ones are closed, after each step.
 */
public final class AppHarness {
    private static LocalBackend backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Bridge bridge;
    private final MessageHandler handler;
    private int callbackId;

    public static synchronized LocalBackend backend() throws Exception {
        if (backend == null) {
            backend = LocalBackend.start(0);
            System.setProperty("privatra.backend.url", backend.url());
        }
        return backend;
    }

    public AppHarness() throws Exception {
        resetProcess();
        backend();
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        ActivityController<PrivatraMainActivity> main = Robolectric.buildActivity(PrivatraMainActivity.class).setup();
        stack.add(main);
        bridge = main.get().getBridge();
        handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        settle();
    }

    /**
     * Robolectric keeps static state between tests in one JVM, while each test is a new process and
     * a new Application: forget the app's and the SDK's process-wide state.
     */
    public static void resetProcess() throws Exception {
        Object[][] fields = {
            {InitSDK.class, "instance", null}, {InitSDK.class, "isVisible", false}, {InitSDK.class, "pendingUrlScheme", null},
            {PrivatraPlugin.class, "privatraWrapper", null}, {at.privatra.sdk.bluecodesdk.business.SdkKoinContext.class, "app", null},
            {at.privatra.sdk.token.BCLegalRepository.class, "instance", null},
            {at.privatra.sdk.token.libraries.com.sjl.util.Foreground.class, "instance", null},
            {PrivatraWrapper.class, "enableCustomLayoutProvider", false}, {PrivatraWrapper.class, "enableCustomHeader", false},
            {PrivatraWrapper.class, "enableCustomFooter", false}, {PrivatraWrapper.class, "isProductive", false},
        };
        for (Object[] field : fields) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            // Closing the SDK's container also drops the singles its shared modules keep.
            if (f.get(null) instanceof org.koin.core.KoinApplication) ((org.koin.core.KoinApplication) f.get(null)).close();
            f.set(null, field[2]);
        }
        at.privatra.sdk.bluecodesdk.public_.BCUiSdk.Companion.setInstance(null);
        at.privatra.sdk.token.injection.BCTokenDependencyProvider.INSTANCE.getTokenManager().lock();
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    public Bridge bridge() { return bridge; }

    public Activity top() { return stack.get(stack.size() - 1).get(); }

    /** The started activities, the top one last. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) activities.add(controller.get());
        return activities;
    }

    public ActivityController<? extends Activity> topController() { return stack.get(stack.size() - 1); }

    /** The plugins the bridge registered, by name. */
    public TreeSet<String> plugins() throws Exception {
        Field plugins = Bridge.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        return new TreeSet<>(((Map<String, ?>) plugins.get(bridge)).keySet());
    }

    /** Calls a plugin method as the page does; returns what the page gets back, or null when nothing comes. */
    public JSONObject call(String plugin, String method, String options) throws Exception {
        String id = String.valueOf(++callbackId);
        handler.postMessage(new JSONObject().put("callbackId", id).put("pluginId", plugin).put("methodName", method)
            .put("options", new JSONObject(options)).toString());
        String prefix = "window.Capacitor.fromNative(";
        JSONObject reply = null;
        // The reply is read before started activities launch: their lifecycle events are evaluated too.
        for (int i = 0; i < 100 && reply == null; i++) {
            idle();
            String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix) && js.contains("\"callbackId\":\"" + id + "\"")) {
                reply = new JSONObject(js.substring(prefix.length(), js.length() - 1));
            } else {
                Thread.sleep(20);
            }
        }
        settle();
        return reply;
    }

    /** The main web view's bridge; null while the SDK is not started or its screen not shown. */
    public static NativeJsBridge mainBridge() {
        try {
            return DependencyProvider.INSTANCE.getBridgeEventHandler().getMainBridgeOrNull();
        } catch (IllegalStateException notStarted) {
            return null;
        }
    }

    /** The SDK's native core delivers an event to the main bridge; returns what the core was sent in reply. */
    public List<String> event(int code, String payload) {
        NativeJsBridge main = mainBridge();
        if (main == null) throw new IllegalStateException("No main bridge: the Privatra screen is not shown.");
        List<String> reply = NativeJsBridge.send(main, code, payload);
        settle();
        return reply;
    }

    public void back() {
        ((androidx.activity.ComponentActivity) top()).getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    public void background() {
        topController().pause().stop();
        settle();
    }

    public void foreground() {
        topController().restart().resume();
        settle();
    }

    /** Runs what is queued, then launches started activities and closes finished ones. */
    public void settle() {
        for (int round = 0; round < 5; round++) {
            idle();
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next == null) next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> below = topController();
                stack.add(launch(next));
                below.pause().stop();
                continue;
            }
            if (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                topController().restart().resume();
                continue;
            }
            return;
        }
    }

    private ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("CapacitorPlugins".equals(looper.getThread().getName())) shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
