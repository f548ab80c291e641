/*
 * Defines the abstract SDK surface the host app drives. Setters configure rendering, providers,
 * push, biometrics, PIN handling, sound and vibration, and suspending calls cover PIN setup,
 * unlock, lock, token requests and the check for onboarded cards. The companion's instance is a
 * settable static slot that its helpers read on every call. When the slot is empty,
 * isSdkRegistered falls back to false and reset does nothing, while hasOnboardedCards throws.
 * initialiseMerchantTransaction reports through callbacks and also returns a Deferred.
 */
package at.privatra.sdk.bluecodesdk.public_

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.token.BCMerchantTransactionStatus
import kotlinx.coroutines.Deferred

/**
 * The SDK's public face. The companion serves static callers through the instance the host app
 * created.
 */
abstract class BCUiSdk {
    companion object {
        /**
         * Nothing here assigns it, and the companion reads it on each call, so replacing it
         * redirects every later static call to the new implementation.
         */
        var instance: BCUiSdk? = null

        /** False while no SDK instance exists. */
        fun isSdkRegistered(): Boolean = instance?.isSdkRegistered() ?: false

        /**
         * checkNotNull throws IllegalStateException with this message when no instance is set,
         * unlike the other two companion calls.
         */
        suspend fun hasOnboardedCards(): Boolean =
            checkNotNull(instance) { "Privatra SDK is not initialised." }.hasOnboardedCards()

        /**
         * With no instance set this does nothing.
         */
        fun reset() {
            instance?.reset()
        }
    }

    abstract fun isSdkRegistered(): Boolean
    abstract fun isSdkUnlocked(): Boolean
    abstract fun privatraId(): String?
    abstract fun setCustomMerchantSuggestionsJSON(json: String?)
    abstract fun setUrlScheme(urlScheme: String?)
    abstract fun setMerchantSuggestionSchemeJSON(json: String?)
    abstract fun setMerchantSuggestionThemeJSON(json: String?)
    abstract fun setRemotePushNotification(remotePushNotification: BCUiRemotePushNotification?)
    abstract fun setSdkHost(sdkHost: String)
    abstract fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?)
    abstract fun setRendererCustomContent(customContentType: BCUiRendererCustomContentType, content: String)
    abstract fun setRendererTabConfig(isClassicTabEnabled: Boolean, isSuggestionTabEnabled: Boolean)
    abstract fun setCustomNfcProvider(customNfcProvider: BCUiCustomNfcProvider)
    abstract fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider)
    abstract fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider)
    abstract fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider)
    abstract fun setLocationProvider(locationProvider: BCUiLocationProvider)
    abstract fun setSettingsProvider(settingsProvider: BCUiSettingsProvider)
    abstract fun setFirebaseToken(token: String?)
    abstract fun reset()
    abstract fun setUseBiometrics(useBiometrics: Boolean)
    abstract fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode)
    abstract fun setPlaySound(canPlaySound: Boolean)
    abstract fun setVibrate(canVibrate: Boolean)
    abstract fun setDevDebugUrl(url: String?)
    /**
     * Progress arrives through onRegistered, onUpdate (a BCMerchantTransactionStatus plus an
     * optional string) and onError (an Exception). The returned Deferred lets the caller await or
     * cancel the work.
     */
    abstract fun initialiseMerchantTransaction(
        appScheme: String,
        url: String,
        body: LinkedHashMap<String, Any>,
        onRegistered: () -> Unit,
        onUpdate: (BCMerchantTransactionStatus, String?) -> Unit,
        onError: (Exception) -> Unit,
    ): Deferred<Unit>
    abstract suspend fun requestCardRequestToken(): String
    abstract suspend fun requestLoyaltyClaimToken(): String
    abstract suspend fun hasOnboardedCards(): Boolean
    abstract suspend fun setupPin(pinCode: String): Boolean
    abstract suspend fun unlock(pinCode: String): Boolean
    abstract fun openSettings()
    abstract fun navigateToMerchantSuggestions()
    abstract suspend fun lock(): Boolean
}
