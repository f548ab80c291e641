/*
 * Checks how the app starts under Robolectric and how its own Capacitor plugins behave. Each test
 * gets a fresh AppHarness, which builds and settles the main activity. Plugin methods are called
 * through the harness as the web page would call them, and the JSON reply comes back. Each test
 * then reads the libraries' own state to confirm the call arrived: Datadog consent, mParticle push
 * registration, Amplitude events and the Braze user. The helpers at the end wrap those plugin
 * calls, and start or configure mParticle and Braze only in the tests that use them.
 */
package rbi.android.app;

import static org.junit.Assert.*;
import static android.Manifest.permission.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.*;
import com.amplitude.android.Amplitude;
import com.amplitude.core.ServerZone;
import com.amplitude.core.events.BaseEvent;
import com.amplitude.core.platform.Plugin;
import com.appsflyer.AppsFlyerProperties;
import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.datadog.android.Datadog;
import com.datadog.android.core.InternalSdkCore;
import com.datadog.android.privacy.TrackingConsent;
import com.datadog.android.rum.GlobalRumMonitor;
import com.datadog.android.webview.WebViewTracking;
import com.mparticle.*;
import com.mparticle.internal.PushRegistrationHelper;
import io.opentracing.util.GlobalTracer;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Issue 3: the app's start and its own Capacitor plugins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class AppStartTest {
    /**
     * These are the platform's permission result codes (PERMISSION_GRANTED is 0, PERMISSION_DENIED
     * is -1), used to fill the result arrays passed to onRequestPermissionsResult.
     */
    private static final int GRANTED = 0, DENIED = -1;
    private AppHarness app;

    /**
     * Library singletons outlive a test within one JVM. So Datadog's registry, mParticle's
     * instance and Braze's stored data are cleared before the harness resets the app's and SDK's
     * statics and builds a new main activity.
     */
    @Before public void launch() throws Exception {
        Datadog.INSTANCE.getRegistry$dd_sdk_android_core_release().clear();
        MParticle.setInstance(null);
        Braze.wipeData(getApplication());
        app = new AppHarness();
    }

    @Test public void launchRegistersPluginsPadsRootAndAsksForLocation() throws Exception {
        // The names are read from the bridge's plugin map into a TreeSet, so the expected list is
        // alphabetical whatever order the plugins were registered in.
        assertEquals("[AmplitudeProviderPlugin, BrazePlugin, CapacitorCookies, CapacitorHttp, DatadogPlugin, FirebasePerformancePlugin, "
            + "ForterWebviewIntegrationPlugin, GooglePayPlugin, LiveUpdates, MParticleConsentStatePlugin, MParticleProviderPlugin, "
            + "MParticleSessionManagerPlugin, PrivatraPlugin, WebView]", app.plugins().toString());
        assertTrue(app.bridge().getWebViewClient() instanceof RbiWebViewClient);
        View root = app.top().findViewById(android.R.id.content);
        // Applies system-bar insets of left 1, top 2, right 3 and bottom 4 to the content view.
        // The app must copy them into the root's padding in the same order.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
        // Starting the app must already have asked for a permission, and fine location must be the
        // first one in the newest request.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * mParticle push registration must happen only once an instance exists. At launch there is no
     * sender id. After starting mParticle, a background and foreground cycle (restart, then
     * resume) runs onStart again, which must store the app's gcm_defaultSenderId.
     */
    @Test public void onStartEnablesMparticlePushOnlyWithAnInstance() throws Exception {
        assertNull(pushRegistration().senderId);
        startMparticle();
        app.background();
        app.foreground();
        assertEquals(app.top().getString(R.string.gcm_defaultSenderId), pushRegistration().senderId);
    }

    @Test public void permissionResultsReachGeofencesAndLogBrazeTokenToMparticle() throws Exception {
        Activity main = app.top();
        main.onRequestPermissionsResult(Geofences.LOCATION_PERMISSION_REQUEST, new String[] {ACCESS_FINE_LOCATION}, new int[] {DENIED});
        // An answer to the Geofences request code must be logged under the Geofences tag, and a
        // denial must mention the word denied.
        assertTrue(ShadowLog.getLogsForTag("Geofences").get(0).msg.contains("denied"));
        startMparticle();
        configureBraze();
        // Braze already holds a push token before any answer arrives, so the token can be passed
        // to mParticle as soon as the right answer comes in.
        Braze.getInstance(main).setRegisteredPushToken("push-token");
        String[] push = {MainActivity.POST_NOTIFICATIONS, ACCESS_FINE_LOCATION};
        // For request code 1, a partial answer (notifications granted, location denied) and an
        // unrelated camera grant must both leave mParticle's instance id unset.
        main.onRequestPermissionsResult(1, push, new int[] {GRANTED, DENIED});
        main.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {GRANTED});
        assertNull(pushRegistration().instanceId);
        // Only an answer that grants both notifications and location passes the Braze token on as
        // mParticle's push instance id.
        main.onRequestPermissionsResult(1, push, new int[] {GRANTED, GRANTED});
        assertEquals("push-token", pushRegistration().instanceId);
    }

    /**
     * When nothing is stored, Datadog starts with PENDING consent and DEBUG verbosity. RUM and
     * tracing are registered, and the bridge's web view is tracked for the host localhost only.
     */
    @Test public void datadogStartsWithStoredConsentAndTracksTheBridgeHost() throws Exception {
        assertEquals(TrackingConsent.PENDING, consent());
        assertEquals(android.util.Log.DEBUG, Datadog.getVerbosity());
        assertTrue(GlobalRumMonitor.isRegistered() && GlobalTracer.isRegistered());
        assertEquals(Collections.singletonList("localhost"), WebViewTracking.allowedHosts(app.bridge().getWebView()));
        assertTrue(datadogConsent("granted").getBoolean("success"));
        assertEquals(TrackingConsent.GRANTED, consent());
        // Stopping Datadog and building a new harness makes the app start again. The consent
        // granted earlier must then be read back from storage.
        Datadog.stopInstance();
        app = new AppHarness();
        assertEquals(TrackingConsent.GRANTED, consent());
        com.getcapacitor.Plugin datadog = app.bridge().getPlugin("DatadogPlugin").getInstance();
        // Without logLevel in the plugin's config, the verbosity must fall back to ERROR. Datadog
        // is stopped first so that load sets it up again from the changed config.
        datadog.getConfig().getConfigJSON().remove("logLevel");
        Datadog.stopInstance();
        datadog.load();
        assertEquals(android.util.Log.ERROR, Datadog.getVerbosity());
    }

    /**
     * The match is case-sensitive, so "Granted" counts as unknown. It turns the earlier GRANTED
     * back into PENDING, yet the raw string is still written to the activity's private preferences
     * under DatadogTrackingConsent.
     */
    @Test public void unknownTrackingConsentIsPendingAndStillStored() throws Exception {
        datadogConsent("granted");
        datadogConsent("Granted");
        assertEquals(TrackingConsent.PENDING, consent());
        assertEquals("Granted", app.top().getPreferences(0).getString("DatadogTrackingConsent", null));
    }

    /**
     * The plugin's private Amplitude client is read by reflection. An enrichment plugin is added
     * to it that records the properties of every order event and the $set user properties of every
     * identify event.
     */
    @Test public void amplitudePluginCallsReachAmplitude() throws Exception {
        // Braze must be configured (with network requests mocked) so that identify can set its
        // current user, which is checked further down.
        configureBraze();
        Field field = AmplitudeProviderPlugin.class.getDeclaredField("amplitude");
        field.setAccessible(true);
        Amplitude amplitude = (Amplitude) field.get(app.bridge().getPlugin("AmplitudeProviderPlugin").getInstance());
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        amplitude.add(new Plugin() {
            com.amplitude.core.Amplitude owner;
            public Type getType() { return Type.Enrichment; }
            public com.amplitude.core.Amplitude getAmplitude() { return owner; }
            public void setAmplitude(com.amplitude.core.Amplitude a) { owner = a; }
            public BaseEvent execute(BaseEvent e) {
                if (e.getEventType().equals("order")) events.add(e.getEventProperties());
                if (e.getEventType().equals("$identify")) events.add(e.getUserProperties().get("$set"));
                return e;
            }
        });
        // The client must be set to Amplitude's EU server zone.
        assertEquals(ServerZone.EU, amplitude.getConfiguration().getServerZone());
        amp("track", "{'eventName':'order','eventProperties':{'total':3}}");
        // An order tracked without eventProperties is recorded as an empty map.
        amp("track", "{'eventName':'order'}");
        amp("identify", "{'customerId':'c1','email':'a@b.c','userAttributes':{'tier':'gold'}}");
        // Only the string, int, double and boolean values are expected in $set. The long
        // 3000000000 is too big for an int, and it is left out along with the empty object and the
        // null, as the fourth expected map shows.
        amp("updateUserAttributes", "{'userAttributes':{'s':'x','i':3,'d':1.5,'b':true,'l':3000000000,'o':{},'n':null}}");
        // Changing the identity is expected to send an identify with customerId c2, and with email
        // and other3 set to empty strings.
        amp("updateUserIdentity", "{'customerId':'c2'}");
        // Amplitude handles events on its own threads, so the test polls until five events have
        // been recorded and the user id has become c2.
        await(() -> events.size() == 5 && "c2".equals(amplitude.getUserId()));
        assertEquals(Arrays.asList(Map.of("total", 3), Map.of(), Map.of("email", "a@b.c", "customerId", "c1", "tier", "gold"),
            Map.of("s", "x", "i", 3, "d", 1.5, "b", true), Map.of("customerId", "c2", "email", "", "other3", "")), events);
        // Identify also passes the customer id to AppsFlyer as its app user id and to Braze as the
        // current user.
        assertEquals("c1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals("c1", Braze.getInstance(app.top()).getCurrentUser().getUserId());
        String deviceId = amplitude.getDeviceId();
        // The plugin returns the device id and session id under data.value; the session id arrives
        // as a string.
        assertEquals(deviceId, amp("getDeviceId", "{}").getJSONObject("data").get("value"));
        assertEquals(String.valueOf(amplitude.getSessionId()), amp("getSession", "{}").getJSONObject("data").get("value"));
        amp("setOptOut", "{'optOut':true}");
        assertTrue(amplitude.getConfiguration().getOptOut());
        // Logout must send a reply. The user id is then cleared and a new device id is made, both
        // of which happen asynchronously.
        assertNotNull(amp("logout", "{}"));
        await(() -> amplitude.getUserId() == null && !deviceId.equals(amplitude.getDeviceId()));
    }

    private JSONObject datadogConsent(String value) throws Exception {
        return app.call("DatadogPlugin", "setTrackingConsent", new JSONObject().put("trackingConsent", value).toString());
    }

    /**
     * Options are written with single quotes so they read easily here, then turned into JSON's
     * double quotes before sending.
     */
    private JSONObject amp(String method, String options) throws Exception {
        return app.call("AmplitudeProviderPlugin", method, options.replace('\'', '"'));
    }

    /**
     * Polls every 20 ms for up to 500 tries, about ten seconds. It then asserts, so a condition
     * that never came true fails the test.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static TrackingConsent consent() {
        return ((InternalSdkCore) Datadog.getInstance()).getTrackingConsent();
    }

    /**
     * Returns the latest push registration mParticle has stored for the application. Tests read
     * its senderId and instanceId fields.
     */
    private static PushRegistrationHelper.PushRegistration pushRegistration() {
        return PushRegistrationHelper.getLatestPushRegistration(getApplication());
    }

    /**
     * Braze is switched to mock its network requests and drop events before it is configured, so
     * configuring it sends nothing out.
     */
    private static void configureBraze() {
        Braze.enableMockNetworkRequestsAndDropEventsMode();
        Braze.configure(getApplication(), new BrazeConfig.Builder().setApiKey("local-key").build());
    }

    private static void startMparticle() {
        MParticle.start(MParticleOptions.builder(getApplication()).credentials("local-key", "local-secret").build());
    }
}
