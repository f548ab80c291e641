/*
 * Drives the SDK's native bridge as its native core does, by sending numbered events with string
 * payloads. Each test checks the calls the bridge answers with directly, or the calls recorded
 * later on the main bridge. start() builds a fresh SDK against the in-process harness backend,
 * installs it as the static instance and opens the main bridge. It registers that bridge with the
 * shared event handler and idles the main looper, so queued main-thread work is done before the
 * first assertion. Repositories resolved through koin() are the same instances the handlers write
 * to, which is how layout, settings and lifecycle effects are observed. Backend state is prepared
 * with plain HTTP calls to the harness.
 */
package at.privatra.sdk.bluecodesdk.rust

import android.app.Activity
import android.location.Location
import android.os.Looper
import at.privatra.sdk.bluecodesdk.business.BCUiSdkImpl
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiSdkEnvironment
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LifecycleHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.MerchantSuggestionCollector
import at.privatra.sdk.token.BCCustomLegalProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rbi.android.app.AppHarness

/** The SDK's native bridge as its native core drives it: events in, the calls the core gets back. */
@RunWith(RobolectricTestRunner::class)
class BridgeEventsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned only by start. Tests that only decode events never touch it.
     */
    private lateinit var sdk: BCUiSdk
    /**
     * The bridge the handler treats as main. send uses it unless another bridge is given.
     */
    private lateinit var main: NativeJsBridge

    /**
     * The type is inferred from the call site, e.g. as a constructor argument in the collector
     * test. The lookup goes through the SDK's own Koin context, so it sees the handlers'
     * instances.
     */
    private inline fun <reified T : Any> koin(): T = SdkKoinContext.koin(DependencyProvider).get()

    /** Starts the SDK as InitSDK does, runs [before] on it, then opens the main web view's bridge. */
    private fun start(host: String = "HOST", legal: BCCustomLegalProvider? = null, before: BCUiSdk.() -> Unit = {}) {
        AppHarness.resetProcess()
        AppHarness.backend()
        SdkKoinContext.start(app)
        // The host defaults to HOST. The NFC test later switches it with setSdkHost.
        sdk = BCUiSdkImpl.createInstance(app, BCUiConfig(BCUiSdkEnvironment.INTEGRATION, host, "app", listOf(BCUiLanguage.EN), customTextJSON = "{}"), legal)
        // The static instance is set before the caller's block runs.
        BCUiSdk.instance = sdk
        sdk.before()
        // The bridge opens after the block, so anything the block configures is in place before
        // any event arrives. Assigning mainBridgeOrNull is what makes events from this bridge
        // count as coming from the main web view.
        main = NativeJsBridge.open()
        DependencyProvider.bridgeEventHandler.mainBridgeOrNull = main
        idle()
    }

    /**
     * Runs every task queued on Robolectric's main looper, flushing work the handlers post to the
     * main thread.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns only the calls sent back in reply to this event. Calls made later show up in
     * NativeJsBridge.received.
     */
    private fun send(code: Int, payload: String = "", bridge: NativeJsBridge = main) = NativeJsBridge.send(bridge, code, payload)

    /**
     * Each recorded call is its name, a space and its payload, so "setSettingsDeepLink pin"
     * becomes "setSettingsDeepLink".
     */
    private fun names(calls: List<String>) = calls.map { it.substringBefore(' ') }

    /**
     * Event 4 sets up the PIN with biometrics off. Tests that need a registered SDK call this
     * before using backend features.
     */
    private fun register() = send(4, """{"pin":"1234","enableBiometrics":false}""")

    /**
     * An error status makes inputStream throw an IOException, which fails the calling test.
     */
    private fun http(method: String, path: String, body: String): String {
        val c = URL(AppHarness.backend().url() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /** A merchant's pending transaction; returns its check-in code (the merchant token). */
    private fun transaction(merchant: String) = JSONObject(http("POST", "/shop/merchant/transactions", """{"merchant_name":"$merchant"}""")).getString("check_in_code")

    @Test
    fun decodesPayloadsAsWritten() {
        // Payload fields are read as written. This enableBiometrics is true, the opposite of
        // register().
        val pin = BridgeEvent.valueOf(4, """{"pin":"1234","enableBiometrics":true}""") as BridgeEvent.SetupPin
        assertEquals("1234", pin.pin)
        assertTrue(pin.enableBiometrics)
        assertEquals(320, (BridgeEvent.valueOf(22, """{"id":"cards","height":320}""") as BridgeEvent.SetComponentLayoutSize).payload.height)
        assertEquals("CHECKIN1", (BridgeEvent.valueOf(39, """{"token":"CHECKIN1"}""") as BridgeEvent.MerchantTokenApproved).payload.token)
        assertTrue((BridgeEvent.valueOf(23, "true") as BridgeEvent.ShouldEnableSound).payload)
        // Resource names match regardless of case ("Settings" gives SETTINGS). A name with no
        // matching type gives UNKNOWN instead of failing.
        assertEquals("SETTINGS", (BridgeEvent.valueOf(21, "Settings") as BridgeEvent.EstablishedEventSubscriptions).resourceType.name)
        assertEquals("UNKNOWN", (BridgeEvent.valueOf(21, "vas") as BridgeEvent.EstablishedEventSubscriptions).resourceType.name)
    }

    @Test
    fun offersEachEventToTheHandlersAndKnowsTheMainBridge() {
        start()
        // A second bridge that is never registered as main.
        val settings = NativeJsBridge.open()
        val ready = koin<ViewStateRepository>().mainWebViewIsReady
        // handleEvent returns true when a handler took the event. PinViewDidMount is taken even
        // from a bridge that is not main.
        assertTrue(runBlocking { DependencyProvider.bridgeEventHandler.handleEvent(settings, BridgeEvent.PinViewDidMount) })
        assertTrue(koin<ViewStateRepository>().pinViewDidMount.value)
        // The "main" subscription marks the main web view ready only when it comes from the main
        // bridge. The same event from the other bridge leaves the flag false.
        send(21, "main", settings)
        assertFalse(ready.value)
        send(21, "main")
        assertTrue(ready.value)
    }

    @Test
    fun layoutEventsDriveTheUiState() {
        start()
        val ui = koin<UiStateRepository>()
        // Traced from the sequence: 50 and 51 set the header's state and 53 hides it. 52 restores
        // the state last set by 50 or 51, which is false before either was sent.
        send(52, """{"component":"header"}""")
        assertFalse(ui.headerViewIsVisible.value)
        send(50, """{"component":"header"}""")
        assertTrue(ui.headerViewIsVisible.value)
        send(53, """{"component":"header"}""")
        assertFalse(ui.headerViewIsVisible.value)
        send(52, """{"component":"header"}""")
        assertTrue(ui.headerViewIsVisible.value)
        send(51, """{"component":"header"}""")
        send(52, """{"component":"header"}""")
        assertFalse(ui.headerViewIsVisible.value)
        send(50, """{"component":"footer"}""")
        assertTrue(ui.footerViewIsVisible.value)
        send(22, """{"id":"cards","height":320}""")
        // A size event without a height keeps the last height of 320 instead of clearing it.
        send(22, """{"id":"cards"}""")
        assertEquals(320, ui.cardViewHeight.value)
    }

    @Test
    fun subscriptionsPushTheConfigAndWhatGoesOnceOnlyOnce() {
        // Everything set in this block is pending config that the first main subscription must
        // push.
        start {
            setUrlScheme("app://pay")
            setMerchantSuggestionSchemeJSON("""{"m":1}""")
            setMerchantSuggestionThemeJSON("""{"t":1}""")
            setRemotePushNotification(BCUiRemotePushNotification("Paid", null, mapOf()))
            setRenderType(BCUiRenderType.SUGGESTIONS, null)
        }
        // The legal document is replaced before subscribing, so setLegalConfig carries version 3.
        // Its snake_case field arrives as camelCase.
        http("PUT", "/legal", """{"version":3,"data_privacy_url":"https://privacy"}""")
        val first = send(21, "main")
        // The exact order is asserted, including setSdkHostConfig sent twice, before and after the
        // push notification.
        assertEquals(listOf("requestDatabaseConnection", "setCustomLayoutProvider", "setCustomLoadingProvider", "setCustomTextProvider",
            "setSdkUnlocked", "setSdkHostConfig", "setWelcomeConfig", "setDeepLink", "setMerchantSuggestionDeepLink",
            "setCustomMerchantSuggestionTheme", "didReceiveRemotePushNotification", "setSdkHostConfig", "setLegalConfig",
            "setNetworkConnectivityType", "setInitialised", "setRenderType"), names(first))
        assertTrue(first.contains("""setDeepLink {"urlScheme":"app://pay"}"""))
        assertTrue(first.contains("""setLegalConfig {"version":3,"dataPrivacyUrl":"https://privacy"}"""))
        // A repeat main subscription resends the config but not the one-time items: the deep link,
        // the merchant suggestion deep link and the push notification. The suggestion theme is
        // sent again.
        val again = names(send(21, "main"))
        assertFalse(again.contains("setDeepLink") || again.contains("setMerchantSuggestionDeepLink") || again.contains("didReceiveRemotePushNotification"))
        assertTrue(again.contains("setCustomMerchantSuggestionTheme"))
        // The settings deep link is picked up when the settings bridge subscribes.
        koin<SettingsRepository>().settingsDeepLink = "pin"
        val settings = NativeJsBridge.open()
        val settingsCalls = send(21, "settings", settings)
        // A settings subscription gets the layout provider and the waiting settings deep link, but
        // no render type. The deep link is delivered only once.
        assertTrue(settingsCalls.contains("setSettingsDeepLink pin") && !names(settingsCalls).contains("setRenderType")
            && names(settingsCalls).contains("setCustomLayoutProvider"))
        assertFalse(names(send(21, "settings", settings)).contains("setSettingsDeepLink"))
    }

    @Test
    fun merchantSuggestionsComeFromTheBackendOrItsCache() {
        start()
        register()
        // Event 39 approves the check-in code of a fresh Cafe transaction, after which event 67
        // returns Cafe as a remote suggestion.
        send(39, """{"token":"${transaction("Cafe")}"}""")
        val remote = send(67)
        assertEquals(listOf("""setRemoteMerchantSuggestions [{"merchant_name":"Cafe"}]"""), remote)
        // The suggestions answer is also written to merchant-suggestions.json in the app's files
        // directory.
        assertTrue(File(app.filesDir, "merchant-suggestions.json").exists())
        sdk.reset()
        // After sdk.reset(), event 67 still answers with the identical call.
        assertEquals(remote, send(67))
        // Banners are stored in the backend's snake_case form and reach the bridge camelCased in
        // reply to event 79.
        http("PUT", "/merchant-suggestion-banners", """[{"background_color":"#FFFFFF","translations":{"title":{"en":"Hi"}}}]""")
        assertEquals(listOf("""setMerchantSuggestionBanners [{"backgroundColor":"#FFFFFF","translations":{"title":{"en":"Hi"}}}]"""), send(79))
    }

    @Test
    fun nfcEventsGoToTheCustomProviderOnlyForThePrivatraHost() {
        // startOnboarding, startPayment and cancelPayment report success. cancelOnboarding and
        // removeOnboardedContract report failure.
        val nfc = object : BCUiCustomNfcProvider {
            override fun startOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onSuccess()
            override fun cancelOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
            override fun startPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onSuccess()
            override fun cancelPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onSuccess()
            override fun removeOnboardedContract(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
        }
        start { setCustomNfcProvider(nfc) }
        register()
        // The card request token lets the harness create a card for this SDK. Its card_id is the
        // payload of every NFC event below.
        val token = runBlocking { sdk.requestCardRequestToken() }
        val card = JSONObject(http("POST", "/cards", """{"card_request_token":"$token","scheme_id":"visa"}""")).getString("card_id")
        // Events 73 to 77 must each answer with exactly one call, or single() throws. Under the
        // default host the answers ignore the provider, e.g. both onboarding events give
        // nfcOnboardingFailed.
        assertEquals(listOf("nfcOnboardingFailed", "nfcOnboardingFailed", "didCancelNfcPayment", "didCancelNfcPayment", "didRemoveNfcPayment"),
            (73..77).map { send(it, card).single() })
        // The provider is set again after the host switch. Each event then follows the provider's
        // callback, e.g. 74 runs cancelOnboarding, whose onFailure still yields
        // nfcOnboardingCanceled.
        sdk.setSdkHost("PRIVATRA")
        sdk.setCustomNfcProvider(nfc)
        assertEquals(listOf("nfcOnboardingSuccessful", "nfcOnboardingCanceled", "didStartNfcPayment", "didCancelNfcPayment", "didRemoveNfcPayment"),
            (73..77).map { send(it, card).single() })
        // Event 78 reports the card as onboarding and supported. An unknown id still gets an
        // answer that echoes the id, with state setup and supported false.
        assertEquals(listOf("""setNfcCardInfo {"cardId":"$card","state":"onboarding","supported":true}"""), send(78, card))
        assertEquals(listOf("""setNfcCardInfo {"cardId":"none","state":"setup","supported":false}"""), send(78, "none"))
    }

    @Test
    fun merchantTokenResultsGoToTheMainBridge() {
        start()
        register()
        val settings = NativeJsBridge.open()
        val approved = transaction("Shop")
        // The approval is sent from a non-main bridge, so that bridge gets no reply and the result
        // arrives on the main bridge.
        assertTrue(send(39, """{"token":"$approved"}""", settings).isEmpty())
        assertEquals("""setMerchantTokenConfirmationResult {"success":true,"action":"approved"}""", NativeJsBridge.received(main.bridge).last())
        // Event 40 cancels a fresh token. Approving the already approved token again, or
        // cancelling an unknown one, answers success false.
        assertEquals(listOf("""setMerchantTokenConfirmationResult {"success":true,"action":"cancel"}"""), send(40, """{"token":"${transaction("Shop")}"}"""))
        assertEquals(listOf("""setMerchantTokenConfirmationResult {"success":false,"action":"approved"}"""), send(39, """{"token":"$approved"}"""))
        assertEquals(listOf("""setMerchantTokenConfirmationResult {"success":false,"action":"cancel"}"""), send(40, """{"token":"unknown"}"""))
    }

    @Test
    fun locationComesFromTheHostsProvider() {
        start()
        // With no host location provider set, event 63 throws out of send with this message.
        assertEquals("Location provider provider not set!", assertThrows(Exception::class.java) { send(63) }.message)
        sdk.setLocationProvider(object : BCUiLocationProvider {
            override fun getLocation(onSuccess: (Location) -> Unit, onError: (at.privatra.sdk.bluecodesdk.business.models.BCUiError) -> Unit, highAccuracy: Boolean) =
                onSuccess(Location("gps").apply { latitude = 48.5; longitude = 16.25; accuracy = 5f })
        })
        // With a provider, the event gets no direct reply. The location is posted to the main
        // bridge and appears only after idling the looper.
        assertTrue(send(63).isEmpty())
        idle()
        assertEquals("""setCurrentLocation {"latitude":48.5,"longitude":16.25,"accuracy":5.0}""", NativeJsBridge.received(main.bridge).last())
    }

    @Test
    fun backgroundLocksAndForegroundDeliversWhatWaitsOnce() {
        // Stopping and restarting this activity drives the background and foreground transitions
        // the test checks.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        start { setUrlScheme("app://pay") }
        register()
        // Event 8 opens the onboarding bottom sheet. With allowResumeOnboarding true, the sheet is
        // still open after going to the background.
        send(8, """{"type":"onboarding","url":null}""")
        val settings = koin<SettingsRepository>()
        val sheet = koin<BottomSheetRepository>().openBottomSheet
        val calls = { names(NativeJsBridge.received(main.bridge)) }
        settings.allowResumeOnboarding = true
        screen.pause().stop()
        idle()
        // Going to the background locks the SDK. The last two main-bridge calls are the background
        // notice, then setSdkUnlocked.
        assertFalse(sdk.isSdkUnlocked())
        assertNotNull(sheet.value)
        assertEquals(listOf("applicationWillEnterBackground", "setSdkUnlocked"), calls().takeLast(2))
        screen.restart().resume()
        idle()
        // Coming back navigates to the PIN view before the foreground notice. The deep link set in
        // start has not been sent yet.
        assertEquals(listOf("navigateToPinView", "applicationDidEnterForeground"), calls().takeLast(2))
        assertFalse(calls().contains("setDeepLink"))
        // This subscription sends the waiting deep link. The two later round trips must not send
        // it, or the push notification set afterwards, more than once.
        send(21, "main")
        idle()
        // With allowResumeOnboarding false, the background trips close the bottom sheet.
        settings.allowResumeOnboarding = false
        sdk.setRemotePushNotification(BCUiRemotePushNotification("Paid", null, mapOf()))
        repeat(2) {
            screen.pause().stop()
            idle()
            screen.restart().resume()
            idle()
        }
        assertNull(sheet.value)
        assertEquals(1, calls().count { it == "setDeepLink" })
        assertEquals(1, calls().count { it == "didReceiveRemotePushNotification" })
    }

    @Test
    fun merchantSuggestionCollectorSendsItsSchemeOnceAndKeepsAWaitingDeepLink() {
        start()
        val settings = koin<SettingsRepository>()
        settings.config.urlScheme = "app://pay"
        settings.config.merchantSuggestionSchemeJSON = """{"m":1}"""
        // The handler is built by hand from the same Koin instances. The Main-qualified dependency
        // is resolved with its qualifier, while the other koin() calls take their types from the
        // constructor parameters.
        val handler = LifecycleHandler(koin(), SdkKoinContext.koin(DependencyProvider).get(named("Main")), koin(), settings, koin(), DependencyProvider.bridgeEventHandler)
        val collector = MerchantSuggestionCollector(handler, main)
        // Emitting true twice sends the suggestion scheme only once. The URL scheme in the
        // settings config stays as it was.
        runBlocking { repeat(2) { collector.emit(true) } }
        assertEquals(listOf("""setMerchantSuggestionDeepLink {"m":1}"""), NativeJsBridge.received(main.bridge))
        assertEquals("app://pay", settings.config.urlScheme)
    }

    @Test
    fun mistakes() {
        // A payload missing required fields, text that is not JSON, or an empty payload for event
        // 50 decodes to UnknownEvent rather than throwing.
        assertTrue(BridgeEvent.valueOf(4, "{}") is BridgeEvent.UnknownEvent)
        assertTrue(BridgeEvent.valueOf(39, "not json") is BridgeEvent.UnknownEvent)
        assertTrue(BridgeEvent.valueOf(50, "") is BridgeEvent.UnknownEvent)
        // These two payloads throw IllegalArgumentException instead. TRUE in capitals is not
        // accepted as a Boolean.
        assertThrows(IllegalArgumentException::class.java) { BridgeEvent.valueOf(23, "TRUE") }
        assertThrows(IllegalArgumentException::class.java) { BridgeEvent.valueOf(30, "") }
        // A legal provider whose mapper always throws makes the main subscription answer with
        // getLegalConfigFailed rather than fail.
        start(legal = object : BCCustomLegalProvider {
            override fun getLegalUrl() = AppHarness.backend().url() + "/no-legal"
            override fun mapLegalUrlResponse(response: String) = error(response)
        })
        assertTrue(send(21, "main").contains("getLegalConfigFailed"))
        // handleEvent returns false for GetDebugState.
        assertFalse(runBlocking { DependencyProvider.bridgeEventHandler.handleEvent(main, BridgeEvent.GetDebugState) })
        // Event 36 with payload x produces no reply calls.
        assertTrue(send(36, "x").isEmpty())
    }
}
