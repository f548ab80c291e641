/*
 * Tests the app's PrivatraPlugin the way the web page uses it. Each test starts a fresh
 * AppHarness, calls plugin methods through the local call helper, and then checks the SDK's
 * settings and tokens, the activity stack and the messages the SDK's native core received. The
 * call helper reduces every reply to one shape: the resolved data, or an object holding the
 * rejection message. To reach the registered state, a test initialises the SDK and sets a PIN
 * directly through BCUiSdk. To reach the onboarded-card state, it also posts a card request token
 * to the backend.
 */
package rbi.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider;
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk;
import at.privatra.sdk.bluecodesdk.public_.models.*;
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment;
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge;
import java.net.*;
import java.util.*;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 4: the Privatra plugin and screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class PrivatraPluginTest {
    private AppHarness app;

    @Before public void launch() throws Exception { app = new AppHarness(); }

    @Test public void initPrivatraStartsTheSdkWithTheWrapperSettings() throws Exception {
        // Before initPrivatra, the plugin reports the SDK as uninitialised. Afterwards, the SDK's
        // settings repository must hold the configuration the wrapper passed in.
        assertFalse(call("verifyPrivatraInitialized").getBoolean("isSdkInitialized"));
        call("initPrivatra");
        assertTrue(call("verifyPrivatraInitialized").getBoolean("isSdkInitialized"));
        BCUiConfig config = DependencyProvider.INSTANCE.getSettingsRepository().getConfig();
        // Joins four values with spaces: SDK host, app scheme, environment name and the
        // supported-language list.
        assertEquals("BURGER_KING_APP burgerking INTEGRATION [DE]",
            String.join(" ", config.getSdkHost(), config.getAppScheme(), config.getSdkEnvironment().name(), config.getSupportedLanguages().toString()));
    }

    /**
     * showPrivatra starts PrivatraActivity, which the harness launches when it settles. Going back
     * from the toolbar must finish that screen, so that settling pops it and the plugin reports
     * the view as hidden.
     */
    @Test public void showPrivatraOpensTheScreenAndItsToolbarGoesBack() throws Exception {
        call("showPrivatra");
        PrivatraActivity screen = (PrivatraActivity) app.top();
        assertEquals("Privatra", screen.getTitle());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.privatra) instanceof BCUiPrivatraFragment);
        assertTrue(visible());
        Toolbar toolbar = screen.findViewById(R.id.burger_king_privatra_toolbar);
        // Every child of the toolbar is clicked, which includes its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) toolbar.getChildAt(i).performClick();
        app.settle();
        assertTrue(app.top() instanceof PrivatraMainActivity);
        assertFalse(visible());
    }

    /**
     * closePrivatra must finish the screen, so the main activity is on top again and the view
     * counts as hidden.
     */
    @Test public void closePrivatraFinishesTheScreen() throws Exception {
        call("showPrivatra");
        call("closePrivatra");
        assertTrue(app.top() instanceof PrivatraMainActivity);
        assertFalse(visible());
    }

    /**
     * Both checks must follow the SDK's token state: false before registration and true after the
     * PIN has been set.
     */
    @Test public void linkedAndRegisteredFollowTheTokenState() throws Exception {
        assertFalse(call("isPrivatraLinked").getBoolean("value"));
        assertFalse(call("verifyIsSdkRegistered").getBoolean("isSdkRegistered"));
        register();
        assertTrue(call("isPrivatraLinked").getBoolean("value"));
        assertTrue(call("verifyIsSdkRegistered").getBoolean("isSdkRegistered"));
    }

    @Test public void verifyOnBoardedCardsAsksTheBackend() throws Exception {
        // Before registration, the plugin rejects the call with this message.
        assertEquals("Failed to verify onboarded cards", call("verifyOnBoardedCards").getString("rejected"));
        register();
        assertFalse(call("verifyOnBoardedCards").getBoolean("hasOnboardedCards"));
        // setupPin is a suspend call, so it runs in runBlocking. The token it yields is posted to
        // the backend's /cards endpoint, which must answer 201. After that, the same check must
        // report an onboarded card.
        String token = (String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> BCUiSdk.Companion.getInstance().requestCardRequestToken(c));
        HttpURLConnection post = (HttpURLConnection) new URL(AppHarness.backend().url() + "/cards").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("card_request_token", token).toString().getBytes());
        assertEquals(201, post.getResponseCode());
        assertTrue(call("verifyOnBoardedCards").getBoolean("hasOnboardedCards"));
    }

    @Test public void customHeaderAndFooterFollowTheBridge() throws Exception {
        // All three layout flags are set before showPrivatra. The screen's fragment must then hold
        // a header and a footer child fragment, each with a WebView as its view.
        for (String m : new String[] {"enableCustomLayoutProvider", "enableCustomHeader", "enableCustomFooter", "showPrivatra"}) call(m);
        List<Fragment> parts = privatraFragment().getChildFragmentManager().getFragments();
        View header = parts.get(0).getView(), footer = parts.get(1).getView();
        assertTrue(parts.get(0) instanceof PrivatraHeader && parts.get(1) instanceof PrivatraFooter);
        String page = "file:///android_asset/privatra-components/index.html#/custom-";
        assertEquals(page + "header", shadowOf((WebView) header).getLastLoadedUrl());
        // The footer's page carries a language suffix (de here), while the header's page has none.
        assertEquals(page + "footer-de", shadowOf((WebView) footer).getLastLoadedUrl());
        // Neither component web view may allow universal access from file URLs.
        assertFalse(((WebView) header).getSettings().getAllowUniversalAccessFromFileURLs()
            || ((WebView) footer).getSettings().getAllowUniversalAccessFromFileURLs());
        // The page the components load must exist in the app's assets; open throws if it is
        // missing.
        app.top().getAssets().open("privatra-components/index.html").close();
        // Both parts start hidden. Event 50 with a component name must show that part, then 53
        // must hide the header and 51 the footer.
        assertFalse(shown(header) || shown(footer));
        app.event(50, "{\"component\":\"header\"}");
        app.event(50, "{\"component\":\"footer\"}");
        assertTrue(shown(header) && shown(footer));
        app.event(53, "{\"component\":\"header\"}");
        app.event(51, "{\"component\":\"footer\"}");
        assertFalse(shown(header) || shown(footer));
    }

    /**
     * Without enableCustomLayoutProvider, the header and footer flags alone must add no child
     * fragments.
     */
    @Test public void noHeaderOrFooterWithoutTheLayoutProviderFlag() throws Exception {
        for (String m : new String[] {"enableCustomHeader", "enableCustomFooter", "showPrivatra"}) call(m);
        assertEquals(Collections.emptyList(), privatraFragment().getChildFragmentManager().getFragments());
    }

    /**
     * After resetPrivatra, the SDK must no longer count as registered, even though a PIN was set.
     */
    @Test public void resetPrivatraUnregistersTheSdk() throws Exception {
        register();
        call("resetPrivatra");
        assertFalse(call("verifyIsSdkRegistered").getBoolean("isSdkRegistered"));
    }

    /**
     * A deeplink set before the main bridge exists must be kept, and sent once event 21 has
     * brought up the main bridge. A deeplink set afterwards must go straight to the core and be
     * its last message received.
     */
    @Test public void deeplinkWaitsForTheMainBridgeOrGoesStraightToIt() throws Exception {
        // Without a deepLinkUrl option, the plugin rejects the call with this message.
        assertEquals("Deeplink URL is null", call("setPrivatraDeeplink").getString("rejected"));
        call("setPrivatraDeeplink", "{'deepLinkUrl':'app://kept'}");
        call("showPrivatra");
        app.event(21, "main");
        call("setPrivatraDeeplink", "{'deepLinkUrl':'app://live'}");
        List<String> received = NativeJsBridge.received(AppHarness.mainBridge().getBridge());
        assertTrue(received.contains("setDeepLink {\"urlScheme\":\"app://kept\"}"));
        assertEquals("setDeepLink {\"urlScheme\":\"app://live\"}", received.get(received.size() - 1));
    }

    private JSONObject call(String method) throws Exception {
        return call(method, "{}");
    }

    /**
     * Single quotes in options become double quotes. A failed reply becomes an object whose
     * rejected field holds the error message. A successful reply returns its data object, which
     * optJSONObject gives as null when there is none.
     */
    private JSONObject call(String method, String options) throws Exception {
        JSONObject reply = app.call("PrivatraPlugin", method, options.replace('\'', '"'));
        return reply.getBoolean("success") ? reply.optJSONObject("data") : new JSONObject().put("rejected", reply.getJSONObject("error").get("message"));
    }

    private boolean visible() throws Exception {
        return call("isPrivatraViewVisible").getBoolean("isPrivatraViewVisible");
    }

    private void register() throws Exception {
        call("initPrivatra");
        // setupPin is a suspend function, so it runs inside runBlocking; it must return true for
        // the SDK to count as registered.
        assertEquals(true, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> BCUiSdk.Companion.getInstance().setupPin("1234", c)));
    }

    private Fragment privatraFragment() {
        return ((PrivatraActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.privatra);
    }

    /**
     * A part counts as shown when its parent is VISIBLE, because events toggle the container
     * around each component's web view, not the web view itself.
     */
    private static boolean shown(View part) {
        return ((ViewGroup) part.getParent()).getVisibility() == View.VISIBLE;
    }
}
