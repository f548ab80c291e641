/*
 * Runs the app as a scripted session rather than a set of assertions. One JUnit test builds an
 * AppHarness, runs each step from the start.args property, and after each step prints its result,
 * the app's new log lines, the messages the SDK's core was sent and the top activity. runStep
 * dispatches on a step's first word. Plugin calls go through the harness, SDK members are found
 * and called by reflection in callSdk, and SDK screens are added as fragments on the top activity.
 * A Deferred returned by an SDK call is kept in running and waited for after the last step.
 */
package rbi.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import at.privatra.sdk.bluecodesdk.features.OnboardingAndScanTest.RecordingWebView;
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanFragment;
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewFragment;
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk;
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import timber.log.Timber;

/**
 * Starts the app under Robolectric as Android launches it, then runs the steps given in the
 * system property start.args, separated by ";":
 *   Plugin.method {json}     sent through Capacitor's message handler as the page sends it
 *   event CODE PAYLOAD       the SDK's native core delivers a bridge event to the main bridge
 *   sdk NAME ARGS...         calls the public BCUiSdk member NAME on the app's SDK instance
 *   permissions granted|denied   answers the newest unanswered permission request, as Android does
 *   scan DIR                 shows the SDK's scan screen, the camera stand-in reading the images in DIR
 *   onboarding URL           shows the SDK's onboarding screen, loads URL and lets the page finish
 *   open URL                 the shown onboarding page navigates to URL
 *   back | background | foreground
 * "{backend}" in a step stands for the stand-in backend's address. What the app logs in a step is
 * printed after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, RecordingWebView.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    // Screenshots are attempted only on Linux x86_64. Everywhere else, report prints a note once
    // and skips drawing.
    private static final boolean NATIVE_GRAPHICS =
        System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").matches("amd64|x86_64");
    // Holds Deferred results from SDK calls. run waits for each of them after the last step.
    private final List<Deferred<?>> running = new ArrayList<>();
    // Permission requests already answered. A later permissions step skips them and moves on to
    // another activity's request, or reports that none is left.
    private final Set<PermissionsRequest> answered = new HashSet<>();
    // The fragment from the last onboarding step; open works on it, so an onboarding step must
    // come first.
    private OnboardingWebViewFragment onboarding;
    private AppHarness app;
    // Numbers the screenshot files. With screenshots off, it makes the note print only on the
    // first report.
    private int shot;

    /** The same start with Robolectric's native graphics, for screenshots. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends Start {}

    @Test
    public void run() throws Exception {
        // Timber's debug tree passes the app's Timber logs to android.util.Log, where ShadowLog
        // captures them for the per-step log output.
        Timber.plant(new Timber.DebugTree());
        app = new AppHarness();
        System.out.println("START backend " + AppHarness.backend().url());
        System.out.println("START plugins " + app.plugins());
        report("launch");
        String args = System.getProperty("start.args", "").trim();
        // An empty property means no steps. Steps are split on ';', so a step cannot itself
        // contain a semicolon.
        for (String step : args.isEmpty() ? new String[0] : args.split(";")) {
            // Every {backend} in the step is replaced by the backend's URL before the step runs.
            step = step.trim().replace("{backend}", AppHarness.backend().url());
            System.out.println("> " + step);
            // Takes counts before the step so that only what the step adds is printed: the
            // messages the main bridge had already received and the log lines already captured.
            NativeJsBridge before = AppHarness.mainBridge();
            int seen = before == null ? 0 : NativeJsBridge.received(before.getBridge()).size();
            int logged = ShadowLog.getLogs().size();
            // A step that throws is printed and the run goes on. Reflection wraps the called
            // code's exception in InvocationTargetException, so its cause is printed instead.
            try {
                System.out.println("  " + runStep(step));
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("  exception: " + cause);
            }
            // Only the first line of each new log message is printed, and LifecycleMonitor entries
            // are skipped.
            for (ShadowLog.LogItem log : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
                if (!log.tag.equals("LifecycleMonitor")) System.out.println("  log " + log.tag + ": " + log.msg.split("\n")[0]);
            }
            NativeJsBridge after = AppHarness.mainBridge();
            // Event steps already return the core's reply, so their bridge traffic is not printed
            // again. If the main bridge changed during the step, all of its messages are new and
            // are printed from index 0.
            if (after != null && !step.startsWith("event")) {
                List<String> calls = NativeJsBridge.received(after.getBridge());
                calls = calls.subList(after == before ? seen : 0, calls.size());
                if (!calls.isEmpty()) System.out.println("  the core was sent " + calls);
            }
            report(step);
        }
        // Each pending Deferred gets up to 600 rounds of 50 ms, about 30 seconds, with the loopers
        // idled every round so its callbacks can run.
        for (Deferred<?> deferred : running) {
            for (int i = 0; i < 600 && !deferred.isCompleted(); i++) {
                AppHarness.idle();
                Thread.sleep(50);
            }
        }
    }

    private Object runStep(String step) throws Exception {
        // A step is split into at most three parts: the command, its first argument and the
        // unsplit rest. Payloads and JSON options may therefore contain spaces; for example "event
        // 7 a b" gives code 7 and payload "a b".
        String[] words = step.split("\\s+", 3);
        switch (words[0]) {
            case "back": app.back(); return "ok";
            case "background": app.background(); return "ok";
            case "foreground": app.foreground(); return "ok";
            case "event":
                return app.event(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "");
            case "sdk":
                return callSdk(words[1], words.length > 2 ? words[2].split("\\s+") : new String[0]);
            // Any word other than granted counts as denied.
            case "permissions": return answerPermissions(words[1].equals("granted"));
            case "scan":
                // The scan screen's camera reads its images from the directory named in this
                // property.
                System.setProperty("standin.camera.dir", words[1]);
                List<String> codes = new ArrayList<>();
                // Codes are collected by the fragment's callback while show settles the loopers.
                // Codes scanned after that are only printed and are not counted in this step's
                // result.
                show(BCUiScanFragment.Companion.createInstance(code -> { codes.add(code); return print("scanned " + code); }));
                return codes.isEmpty() ? "nothing scanned" : codes.size() + " scanned";
            case "onboarding": return showOnboarding(words[1]);
            case "open": return open(words[1]);
            default:
                // Any other first word is read as Plugin.method. The options are the rest of the
                // step, or {} when nothing follows. A null reply means no reply with this callback
                // id came while the harness polled.
                String[] target = words[0].split("\\.");
                String options = step.substring(words[0].length()).trim();
                JSONObject reply = app.call(target[0], target[1], options.isEmpty() ? "{}" : options);
                if (reply == null) return "(no reply)";
                return reply.getBoolean("success") ? "resolved " + reply.opt("data")
                    : "rejected " + reply.getJSONObject("error").optString("message");
        }
    }

    // Walks the activities from the top down and answers the last request of the first activity
    // whose request has not been answered yet. Every permission in that request gets the same
    // result. On a grant, the application is granted those permissions too, so later permission
    // checks see them.
    private Object answerPermissions(boolean granted) {
        List<Activity> activities = app.activities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // add returns false for a request already in the set, so that activity is skipped.
            if (request == null || !answered.add(request)) continue;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (granted) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            app.settle();
            return (granted ? "granted " : "denied ") + activity.getClass().getSimpleName() + "'s request "
                + request.requestCode + " " + Arrays.toString(request.requestedPermissions);
        }
        return "no permission request to answer";
    }

    // The fragment is added over the top activity's content with commitNow, so its view exists at
    // once. settle then runs what it started. The top activity must be a FragmentActivity.
    private void show(Fragment fragment) {
        ((FragmentActivity) app.top()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        app.settle();
    }

    private Object showOnboarding(String url) {
        onboarding = OnboardingWebViewFragment.Companion.createInstance();
        show(onboarding);
        // After asking the fragment to load, the page-start and page-finish callbacks are called
        // directly on its WebViewClient, so the fragment's page handling runs.
        onboarding.load(url);
        WebView web = (WebView) onboarding.requireView();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        app.settle();
        // The shadow records every URL the web view was asked to load, which is what this step
        // reports.
        return "the web view was asked to load " + Shadow.<RecordingWebView>extract(web).getLoaded();
    }

    private Object open(String url) {
        WebView web = (WebView) onboarding.requireView();
        // In this proxy request, getUrl returns the URL and every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
        // The next started activity is peeked, not taken, so settle can still launch it after its
        // intent is read for the report.
        Intent started = shadowOf(app.top()).peekNextStartedActivity();
        app.settle();
        return (taken ? "taken by the client" : "left to the web view")
            + (started == null ? "" : "; started " + started.getAction() + " " + started.getDataString())
            + (onboarding.isAdded() ? "" : "; onboarding closed");
    }

    // Tries the public methods called name, in getMethods order, and calls the first one whose
    // parameters the given words fill exactly. Kotlin function parameters get printing callbacks
    // and use up no words: Function0 prints registered, Function1 an error and Function2 a status
    // update. A trailing Continuation marks a suspend function, which is called inside
    // runBlocking.
    private Object callSdk(String name, String[] args) throws Exception {
        BCUiSdk sdk = BCUiSdk.Companion.getInstance();
        if (sdk == null) throw new IllegalStateException("The SDK is not initialised.");
        for (Method method : sdk.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            Class<?>[] types = method.getParameterTypes();
            boolean suspend = types.length > 0 && types[types.length - 1] == Continuation.class;
            List<Object> values = new ArrayList<>();
            Iterator<String> given = Arrays.asList(args).iterator();
            for (int i = 0; i < types.length - (suspend ? 1 : 0); i++) {
                if (types[i] == Function0.class) {
                    values.add((Function0<Object>) () -> print(name + " registered"));
                } else if (types[i] == Function1.class) {
                    values.add((Function1<Object, Object>) error -> print(name + " error " + error));
                } else if (types[i] == Function2.class) {
                    values.add((Function2<Object, Object, Object>) (status, data) -> print(name + " update " + status + " " + data));
                } else if (given.hasNext()) {
                    values.add(convert(given.next(), types[i]));
                } else {
                    // There are too few words for this overload's parameters, so the overload is
                    // skipped.
                    values = null;
                    break;
                }
            }
            // Words left over also rule the overload out.
            if (values == null || given.hasNext()) continue;
            Object[] call = values.toArray();
            Object result = suspend
                ? BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> invoke(method, sdk, call, continuation))
                : method.invoke(sdk, call);
            app.settle();
            // A Deferred means work goes on after the call returns. It is kept for the end of the
            // run, and is given about two seconds here so early reports print within this step.
            if (result instanceof Deferred) {
                running.add((Deferred<?>) result);
                // Long-running calls go on in the background: give them a moment to report.
                for (int i = 0; i < 40 && !((Deferred<?>) result).isCompleted(); i++) {
                    AppHarness.idle();
                    Thread.sleep(50);
                }
                return "started";
            }
            // Prints ok for a void call that is not suspend; otherwise the returned value is
            // printed.
            return method.getReturnType() == void.class && !suspend ? "ok" : result;
        }
        throw new IllegalArgumentException("No BCUiSdk member " + name + " for " + args.length + " arguments.");
    }

    // Passes the continuation as the last argument of a suspend method. A reflective failure is
    // rethrown unchecked, carrying the original cause.
    private static Object invoke(Method method, Object target, Object[] args, Object continuation) {
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = continuation;
        try {
            return method.invoke(target, all);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    // Turns a step word into a parameter value. Booleans are true only for "true", ints are
    // parsed, enum constants must match a name exactly, and a LinkedHashMap is filled from a JSON
    // object's top-level keys. Anything else stays a string, except the word null, which gives
    // null. For example, "12" for an int gives 12, while "x" throws NumberFormatException.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) throws Exception {
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, value);
        if (type == LinkedHashMap.class) {
            JSONObject json = new JSONObject(value);
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        }
        return "null".equals(value) ? null : value;
    }

    // Returns Unit so it can be the body of the Kotlin function callbacks.
    private static kotlin.Unit print(String line) {
        System.out.println("  " + line);
        return kotlin.Unit.INSTANCE;
    }

    // Prints the top activity. In the Native run on Linux x86_64, it also draws the activity's
    // decor view into a bitmap and saves it as a PNG under target/screens.
    private void report(String step) throws Exception {
        System.out.println("  top: " + app.top().getClass().getSimpleName());
        if (!NATIVE_GRAPHICS || !(this instanceof Native)) {
            if (shot++ == 0) System.out.println("  (no screenshots: Robolectric's native graphics runs on Linux x86_64 only)");
            return;
        }
        // Pending main-thread work is run first, so the view is drawn in its latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = app.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9]+", "_")));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    // Each command-line argument is one step; they are joined with ';' into start.args. The Native
    // class is chosen where screenshots are possible. Failures are printed, and the exit code is 0
    // on success and 1 otherwise.
    public static void main(String[] args) {
        System.setProperty("start.args", String.join(";", args));
        Result result = JUnitCore.runClasses(NATIVE_GRAPHICS ? Native.class : Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
