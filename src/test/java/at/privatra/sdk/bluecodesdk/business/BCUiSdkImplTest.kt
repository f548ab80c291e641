/*
 * Robolectric tests of the UI SDK as a whole against a local HTTP backend, checking both the SDK's
 * return values and the calls it sends over a main NativeJsBridge. Setup seeds the backend's legal
 * version, starts Koin and creates the SDK. Calls made before openMain show which ones the SDK
 * replays to a bridge opened later and which it drops. Background outcomes, such as the legal sync
 * and merchant transaction status reports, are awaited with waitFor, which also drains the main
 * looper.
 */
package at.privatra.sdk.bluecodesdk.business

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.*
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rbi.android.app.AppHarness
import standin.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class BCUiSdkImplTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One config object shared by the tests: the first test asserts that the SDK keeps this very
     * object, and the setters test asserts that its urlScheme stays null.
     */
    private val config = BCUiConfig(BCUiSdkEnvironment.INTEGRATION, null, "app", listOf(BCUiLanguage.EN))
    private lateinit var sdk: BCUiSdk

    // As InitSDK starts it, in a fresh process with the stand-in backend.
    @Before
    fun start() {
        AppHarness.resetProcess()
        AppHarness.backend()
        // Seeded before createInstance, so the legal information the SDK fetches at start carries
        // version 3, which the first test waits for.
        http("PUT", "/legal", "{\"version\":3}")
        SdkKoinContext.start(app)
        sdk = BCUiSdkImpl.createInstance(app, config, null)
        BCTokenDependencyProvider.tokenManager.lock() // the one token manager outlives a test; a new process is locked
    }

    @Test
    fun initialiseStartsBridgeTokenManagerAndLegalAndKeepsConfig() {
        assertTrue(NativeJsBridge.isInitialized)
        assertEquals(BCSdkState.SDK_NEW, BCTokenDependencyProvider.tokenManager.getState())
        assertSame(config, DependencyProvider.settingsRepository.config)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The legal sync runs in the background, so the stored legal is polled until version 3
        // arrives.
        waitFor { BCTokenDependencyProvider.tokenManager.storedLegal?.version == 3 }
    }

    @Test
    fun stateIsRegisteredOnlyAfterSetupPin() = runBlocking {
        assertFalse(sdk.isSdkRegistered() || sdk.isSdkUnlocked())
        // The token manager's privaTraID throws before registration; the SDK's privatraId must
        // answer null instead.
        assertNull(sdk.privatraId())
        // setupPin both registers the wallet at the backend and unlocks, so both checks turn true
        // together.
        assertTrue(sdk.setupPin("1234"))
        assertTrue(sdk.isSdkRegistered() && sdk.isSdkUnlocked())
        assertNotNull(sdk.privatraId())
    }

    @Test
    fun settersAreDeliveredToTheMainBridge() {
        // Every setter runs before any main bridge exists, so the calls checked below are the ones
        // the SDK replays once openMain sets one.
        sdk.setSdkHost("HOST")
        sdk.setUrlScheme("app://a")
        sdk.setMerchantSuggestionSchemeJSON("{\"s\":1}")
        // The check below still expects the earlier {"s":1} call among the replayed ones after
        // this null.
        sdk.setMerchantSuggestionSchemeJSON(null)
        sdk.setMerchantSuggestionThemeJSON("{\"t\":1}")
        sdk.setCustomMerchantSuggestionsJSON("[1]")
        sdk.setRemotePushNotification(BCUiRemotePushNotification("hi", null, mapOf()))
        sdk.setRendererTabConfig(false, true)
        sdk.setRenderType(BCUiRenderType.SUGGESTIONS, BCUiRenderLayoutType.CARD)
        sdk.setRendererCustomContent(BCUiRendererCustomContentType.HEADER, "h")
        val main = openMain()
        // The answer to message 21 with argument "main" is searched for each expected call, in any
        // order.
        val calls = NativeJsBridge.send(main, 21, "main").joinToString("\n")
        listOf(
            "\"sdkHost\":\"HOST\"", "setDeepLink {\"urlScheme\":\"app://a\"}", "setMerchantSuggestionDeepLink {\"s\":1}",
            "setCustomMerchantSuggestionTheme {\"t\":1}", "setCustomMerchantSuggestions [1]", "didReceiveRemotePushNotification",
            "setRenderType {\"type\":\"SUGGESTIONS\",\"layoutType\":\"CARD\",\"classicTabEnabled\":false,\"suggestionTabEnabled\":true}",
            "setRendererCustomContent {\"type\":\"HEADER\",\"content\":\"h\"}",
        ).forEach { assertTrue(it, calls.contains(it)) }
        // With the main bridge open, a new URL scheme is sent at once as the latest message, and
        // the config object is left unwritten.
        sdk.setUrlScheme("app://b")
        assertEquals("setDeepLink {\"urlScheme\":\"app://b\"}", NativeJsBridge.received(main.bridge).last())
        assertNull(config.urlScheme)
    }

    @Test
    fun nfcProviderIsKeptOnlyForPrivatraHost() = runBlocking {
        sdk.setupPin("1234")
        val provider = object : BCUiCustomNfcProvider {
            override fun startOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onSuccess()
            override fun cancelOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
            override fun startPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
            override fun cancelPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
            override fun removeOnboardedContract(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit) = onFailure()
        }
        val main = openMain()
        // The provider is set again after each host change. The same message answers failure for
        // host OTHER and success only with the second host, where the provider's startOnboarding
        // calls onSuccess at once.
        sdk.setSdkHost("OTHER")
        sdk.setCustomNfcProvider(provider)
        assertEquals(listOf("nfcOnboardingFailed"), NativeJsBridge.send(main, 73, "c1"))
        sdk.setSdkHost("PRIVATRA")
        sdk.setCustomNfcProvider(provider)
        assertEquals(listOf("nfcOnboardingSuccessful"), NativeJsBridge.send(main, 73, "c1"))
    }

    @Test
    fun resetForgetsTheWallet() = runBlocking {
        sdk.setupPin("1234")
        sdk.reset()
        // After reset the right PIN no longer unlocks either, just as the token manager's unlock
        // fails when no PIN hash is stored.
        assertFalse(sdk.isSdkRegistered() || sdk.isSdkUnlocked() || sdk.unlock("1234"))
        assertNull(sdk.privatraId())
    }

    @Test
    fun merchantTransactionsEndApprovedAndFailed() {
        runBlocking { sdk.setupPin("1234") }
        val main = openMain()
        val url = AppHarness.backend().url() + "/shop/merchant/transactions"
        val approved = CopyOnWriteArrayList<String>()
        // Only the first body carries merchant_callback_data, and it comes back with the APPROVED
        // status; the second transaction ends with null data.
        val first = transaction(url, linkedMapOf("merchant_callback_data" to "paid"), approved)
        // Read before the second transaction starts, because appliedCode takes the latest deep
        // link on the main bridge, which the next transaction would replace.
        val approveCode = appliedCode(main, approved)
        val failed = CopyOnWriteArrayList<String>()
        val second = transaction(url, linkedMapOf("merchant_name" to "Shop"), failed)
        val cancelCode = appliedCode(main, failed)
        assertTrue(NativeJsBridge.send(main, 39, "{\"token\":\"$approveCode\"}").single().contains("\"success\":true"))
        assertTrue(NativeJsBridge.send(main, 40, "{\"token\":\"$cancelCode\"}").single().contains("\"success\":true"))
        waitFor { first.isCompleted && second.isCompleted }
        // distinct folds repeated reports of the same status into one entry.
        assertEquals(listOf("registered", "PENDING null", "APPROVED paid"), approved.distinct())
        assertEquals(listOf("registered", "PENDING null", "FAILED null"), failed.distinct())
    }

    @Test
    fun tokensComeFromTheBackendAndOnboardCards() = runBlocking {
        sdk.setupPin("1234")
        sdk.setSdkHost("HOST")
        // Before any card is posted, the card list for this host is empty.
        assertFalse(sdk.hasOnboardedCards())
        // Each request gets a fresh token from the backend, so two tokens in a row differ.
        assertNotEquals(sdk.requestLoyaltyClaimToken(), sdk.requestLoyaltyClaimToken())
        // The card is added directly at the backend with a card request token from the SDK;
        // afterwards the SDK sees a card for the host.
        assertEquals(201, http("POST", "/cards", "{\"card_request_token\":\"${sdk.requestCardRequestToken()}\"}"))
        assertTrue(sdk.hasOnboardedCards())
    }

    @Test
    fun pinSetUpUnlocksOnlyWithItselfAndLocks() = runBlocking {
        // Opened first so that each unlock change below reaches the bridge: setup, lock, the wrong
        // PIN and the right PIN give true, false, false, true.
        val main = openMain()
        assertTrue(sdk.setupPin("1234"))
        assertTrue(sdk.lock())
        assertFalse(sdk.unlock("9999") || sdk.isSdkUnlocked())
        // A wrong PIN leaves the SDK locked, and the view state marks the PIN view as mounted.
        assertTrue((sdk as BCUiSdkImpl).get<ViewStateRepository>().pinViewDidMount.value)
        assertTrue(sdk.unlock("1234") && sdk.isSdkUnlocked())
        assertEquals(listOf(true, false, false, true).map { "setSdkUnlocked $it" }, NativeJsBridge.received(main.bridge))
    }

    @Test
    fun settingsAndSuggestionsGoToTheMainBridgeOnly() {
        // Unlike the setters, these two calls made before a main bridge exists are not replayed;
        // only the pair made after openMain arrives.
        sdk.openSettings()
        sdk.navigateToMerchantSuggestions()
        val main = openMain()
        sdk.openSettings()
        sdk.navigateToMerchantSuggestions()
        assertEquals(listOf("requestOpenSettings", "navigateToMerchantSuggestions"), NativeJsBridge.received(main.bridge))
    }

    @Test
    fun mistakesNoHostHasNoCardsAndAFailedRequestIsAnError() {
        assertFalse(runBlocking { sdk.hasOnboardedCards() }) // unregistered: a request would fail
        val events = CopyOnWriteArrayList<String>()
        // The POST to an unknown path gets a non-2xx answer, which the token manager turns into
        // BCRestHttpRequestException. The error is therefore the only event, and registered never
        // comes.
        val run = transaction(AppHarness.backend().url() + "/nowhere", linkedMapOf(), events)
        waitFor { run.isCompleted }
        assertEquals(listOf("error BCRestHttpRequestException"), events)
        // The merchant's server goes away while the transaction is pending: the status request fails.
        val merchant = LocalBackend.start(0)
        val pending = CopyOnWriteArrayList<String>()
        val lost = transaction(merchant.url() + "/merchant/transactions", linkedMapOf(), pending)
        waitFor { "PENDING null" in pending }
        // With the merchant's server stopped, the next status request fails, so the transaction
        // ends with an error after its pending report.
        merchant.stop()
        waitFor { lost.isCompleted }
        assertEquals(listOf("registered", "PENDING null"), pending.take(2))
        assertTrue(pending.last(), pending.last().startsWith("error"))
    }

    /**
     * Opens a bridge and makes it the handler's main bridge, the one whose received calls the
     * tests read.
     */
    private fun openMain() = NativeJsBridge.open().also { DependencyProvider.bridgeEventHandler.mainBridgeOrNull = it }

    /**
     * Runs a merchant transaction with app scheme "app" and records each callback as text:
     * registration, then status with callback data, then the exception's class name on failure.
     */
    private fun transaction(url: String, body: LinkedHashMap<String, Any>, events: MutableList<String>) =
        sdk.initialiseMerchantTransaction("app", url, body, { events += "registered" }, { s, data -> events += "$s $data" },
            { events += "error ${it.javaClass.simpleName}" })

    // The check-in code the SDK applied on the main bridge, once the transaction is reported pending.
    private fun appliedCode(main: NativeJsBridge, events: List<String>): String {
        waitFor { "PENDING null" in events }
        val link = JSONObject(NativeJsBridge.received(main.bridge).last().removePrefix("setDeepLink ")).getString("urlScheme")
        // If the prefix is missing, substringAfter returns the whole link, so a wrong link gives a
        // wrong code rather than an exception.
        return link.substringAfter("app://merchant-check-in?code=")
    }

    private fun waitFor(done: () -> Boolean) {
        // At most 1000 rounds with a 20 ms sleep each, about 20 s plus looper work, before the
        // test fails.
        repeat(1000) {
            if (done()) return
            // Tasks posted to the main looper run only when the test idles it, so each round
            // drains it before checking again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun http(method: String, path: String, body: String) =
        (URL(AppHarness.backend().url() + path).openConnection() as HttpURLConnection).run {
            requestMethod = method
            // doOutput must be on before the body can be written; reading responseCode sends the
            // request and waits for the answer.
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            responseCode
        }
}
