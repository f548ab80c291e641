// Stand-in for the SDK's native core (a native library and the web bundle it runs), which can't be
// had. It opens a bridge id for a web view, hands each event it is given to the SDK's
// BridgeEventHandler, and keeps, per bridge, every call it receives (name and payload) so that a
// run can print them. It computes nothing the real core would.
package at.privatra.sdk.bluecodesdk.rust

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking

class NativeJsBridge(val bridge: Long) {
    companion object {
        private val ids = AtomicLong()
        private val received = Collections.synchronizedMap(HashMap<Long, MutableList<String>>())
        var isInitialized = false
            private set

        @JvmStatic fun initialize() { isInitialized = true }

        /** Opens a new bridge for a web view. */
        @JvmStatic fun open(): NativeJsBridge = NativeJsBridge(ids.incrementAndGet())

        /** Every call this bridge received so far, as "name payload". */
        @JvmStatic fun received(bridge: Long): List<String> = synchronized(received) { received[bridge].orEmpty().toList() }

        /** The web side sends event [type] with [payload] on [bridge]; returns the calls it got in reply. */
        @JvmStatic fun send(bridge: NativeJsBridge, type: Int, payload: String): List<String> {
            val before = received(bridge.bridge).size
            runBlocking { DependencyProvider.bridgeEventHandler.handleEvent(bridge, BridgeEvent.valueOf(type, payload)) }
            return received(bridge.bridge).drop(before)
        }

        private fun record(bridge: Long, name: String, payload: Any? = null) {
            synchronized(received) { received.getOrPut(bridge) { mutableListOf() }.add(if (payload == null) name else "$name $payload") }
        }

        @JvmStatic fun setDeepLink(bridge: Long, json: String) = record(bridge, "setDeepLink", json)
        @JvmStatic fun setMerchantSuggestionDeepLink(bridge: Long, json: String) = record(bridge, "setMerchantSuggestionDeepLink", json)
        @JvmStatic fun setSettingsDeepLink(bridge: Long, deepLink: String) = record(bridge, "setSettingsDeepLink", deepLink)
        @JvmStatic fun requestOpenSettings(bridge: Long) = record(bridge, "requestOpenSettings")
        @JvmStatic fun navigateToMerchantSuggestions(bridge: Long) = record(bridge, "navigateToMerchantSuggestions")
        @JvmStatic fun navigateToPinView(bridge: Long) = record(bridge, "navigateToPinView")
        @JvmStatic fun requestDatabaseConnection(bridge: Long, path: String) = record(bridge, "requestDatabaseConnection", path)
        @JvmStatic fun setCustomLayoutProvider(bridge: Long, json: String) = record(bridge, "setCustomLayoutProvider", json)
        @JvmStatic fun setCustomLoadingProvider(bridge: Long, json: String) = record(bridge, "setCustomLoadingProvider", json)
        @JvmStatic fun setCustomTextProvider(bridge: Long, json: String) = record(bridge, "setCustomTextProvider", json)
        @JvmStatic fun setExtendedCustomTextProvider(bridge: Long, json: String) = record(bridge, "setExtendedCustomTextProvider", json)
        @JvmStatic fun setSdkUnlocked(bridge: Long, unlocked: Boolean) = record(bridge, "setSdkUnlocked", unlocked)
        @JvmStatic fun setSdkHostConfig(bridge: Long, json: String) = record(bridge, "setSdkHostConfig", json)
        @JvmStatic fun setWelcomeConfig(bridge: Long, json: String) = record(bridge, "setWelcomeConfig", json)
        @JvmStatic fun setCustomMerchantSuggestionTheme(bridge: Long, json: String) = record(bridge, "setCustomMerchantSuggestionTheme", json)
        @JvmStatic fun setCustomMerchantSuggestions(bridge: Long, json: String) = record(bridge, "setCustomMerchantSuggestions", json)
        @JvmStatic fun didReceiveRemotePushNotification(bridge: Long, json: String) = record(bridge, "didReceiveRemotePushNotification", json)
        @JvmStatic fun setNetworkConnectivityType(bridge: Long, json: String) = record(bridge, "setNetworkConnectivityType", json)
        @JvmStatic fun setInitialised(bridge: Long, initialised: Boolean) = record(bridge, "setInitialised", initialised)
        @JvmStatic fun setCustomTheme(bridge: Long, json: String) = record(bridge, "setCustomTheme", json)
        @JvmStatic fun setLegalConfig(bridge: Long, json: String) = record(bridge, "setLegalConfig", json)
        @JvmStatic fun getLegalConfigFailed(bridge: Long) = record(bridge, "getLegalConfigFailed")
        @JvmStatic fun applicationDidEnterForeground(bridge: Long) = record(bridge, "applicationDidEnterForeground")
        @JvmStatic fun applicationWillEnterBackground(bridge: Long) = record(bridge, "applicationWillEnterBackground")
        @JvmStatic fun setRemoteMerchantSuggestions(bridge: Long, json: String) = record(bridge, "setRemoteMerchantSuggestions", json)
        @JvmStatic fun setMerchantSuggestionBanners(bridge: Long, json: String) = record(bridge, "setMerchantSuggestionBanners", json)
        @JvmStatic fun setMerchantTokenConfirmationResult(bridge: Long, data: String) = record(bridge, "setMerchantTokenConfirmationResult", data)
        @JvmStatic fun nfcOnboardingSuccessful(bridge: Long) = record(bridge, "nfcOnboardingSuccessful")
        @JvmStatic fun nfcOnboardingFailed(bridge: Long) = record(bridge, "nfcOnboardingFailed")
        @JvmStatic fun nfcOnboardingCanceled(bridge: Long) = record(bridge, "nfcOnboardingCanceled")
        @JvmStatic fun didStartNfcPayment(bridge: Long) = record(bridge, "didStartNfcPayment")
        @JvmStatic fun didCancelNfcPayment(bridge: Long) = record(bridge, "didCancelNfcPayment")
        @JvmStatic fun didRemoveNfcPayment(bridge: Long) = record(bridge, "didRemoveNfcPayment")
        @JvmStatic fun setNfcCardInfo(bridge: Long, json: String) = record(bridge, "setNfcCardInfo", json)
        @JvmStatic fun setCurrentLocation(bridge: Long, json: String) = record(bridge, "setCurrentLocation", json)
        @JvmStatic fun setRenderType(bridge: Long, json: String) = record(bridge, "setRenderType", json)
        @JvmStatic fun setRendererCustomContent(bridge: Long, json: String) = record(bridge, "setRendererCustomContent", json)
    }
}
