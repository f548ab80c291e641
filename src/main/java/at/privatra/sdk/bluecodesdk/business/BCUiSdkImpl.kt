/*
 * Implements the public UI SDK facade on top of the token manager, the native bridge and several
 * injected repositories. createInstance builds the object and calls initialize, which starts the
 * native bridge, sets up the token manager for the configured environment and domain, and stores
 * the config in the settings repository. Most setters write straight into a repository; the
 * deep-link setters push the value to the native bridge when a main bridge exists and otherwise
 * keep it in config for later. initialiseMerchantTransaction runs on the IO scope, applies the
 * check-in code on the main scope and polls the status every three seconds until it leaves
 * PENDING.
 */
package at.privatra.sdk.bluecodesdk.business

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.public_.models.toTokenEnvironment
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomNfcProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLoadingViewProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiLocationProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetDeepLinkDto
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.LockUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.BCMerchantTransactionStatus
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named

import timber.log.Timber

/**
 * createInstance constructs and initializes this class in one step, so the setters that write
 * fields of settingsRepository.config act on the config object that initialize stored.
 */
internal class BCUiSdkImpl : BCUiSdk(), KoinComponent {

    /**
     * The repositories, token manager and scopes are Koin `by inject()` delegates, resolved on
     * first access, so the Koin container must be set up before any member here touches them.
     */
    private val settingsRepository: SettingsRepository by inject()

    private val userRepository: UserRepository by inject()

    private val providerRepository: ProviderRepository by inject()

    private val rendererRepository: RendererRepository by inject()

    private val tokenManager: BCTokenManager by inject()

    /**
     * ioScope runs the merchant transaction loop, while mainScope is used only to apply the
     * check-in code.
     */
    private val ioScope: CoroutineScope by inject(qualifier = named("IO"))

    private val mainScope: CoroutineScope by inject(qualifier = named("Main"))

    companion object {
        fun createInstance(
            context: Application,
            config: BCUiConfig,
            customLegalProvider: BCCustomLegalProvider?,
        ): BCUiSdk {
            val sdk = BCUiSdkImpl()
            sdk.initialize(context, config, customLegalProvider)
            return sdk
        }
    }

    fun initialize(
        context: Application,
        config: BCUiConfig,
        customLegalProvider: BCCustomLegalProvider?,
    ) {
        NativeJsBridge.initialize()
        val sdkEnvironment = config.sdkEnvironment
        val domain = config.domain
        // Here the token manager is reached through BCTokenDependencyProvider rather than the
        // injected field. The anonymous callback overrides nothing, so it compiles only because
        // every member of BCInitializeSdkCallback has a default.
        BCTokenDependencyProvider.tokenManager.init(
            context = context,
            environment = sdkEnvironment.toTokenEnvironment(),
            initializeSdkCallback = object : BCTokenManager.BCInitializeSdkCallback {},
            domain = domain,
        )
        BCTokenDependencyProvider.tokenManager.customLegalProvider = customLegalProvider
        settingsRepository.config = config
        // This only forces light mode. When the app supports dark mode, its existing night-mode
        // setting is left unchanged.
        if (!config.appSupportsDarkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

    // region State

    override fun isSdkRegistered(): Boolean {
        // Every state other than SDK_REGISTERED gives false.
        return tokenManager.getState() == BCSdkState.SDK_REGISTERED
    }

    override fun isSdkUnlocked(): Boolean {
        return tokenManager.isUnlocked
    }

    override fun privatraId(): String? {
        // Any Exception thrown while reading the id becomes null, so a caller cannot tell a
        // failure from an absent id.
        return try {
            tokenManager.privaTraID
        } catch (all: Exception) {
            null
        }
    }

    // endregion

    // region Setter

    override fun setCustomMerchantSuggestionsJSON(json: String?) {
        settingsRepository.config.customMerchantSuggestionsJSON = json
    }

    override fun setUrlScheme(urlScheme: String?) {
        // merchantSuggestionDeeplink is always null here, so this DTO carries only the URL scheme.
        val dto = SetDeepLinkDto(urlScheme = urlScheme, merchantSuggestionDeeplink = null)
        val mainBridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        // With a live main bridge, the scheme goes straight to the bridge and is not written to
        // config. Without one, for example before the UI has started, it is stored in config so it
        // can be picked up later.
        if (mainBridge != null) {
            NativeJsBridge.setDeepLink(mainBridge.bridge, dto.toJson())
        } else {
            settingsRepository.config.urlScheme = urlScheme
        }
    }

    override fun setMerchantSuggestionSchemeJSON(json: String?) {
        // A null value is ignored, so this cannot clear a stored scheme. setUrlScheme, by
        // contrast, does store null.
        if (json == null) {
            return
        }
        val mainBridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        if (mainBridge != null) {
            NativeJsBridge.setMerchantSuggestionDeepLink(mainBridge.bridge, json)
        } else {
            settingsRepository.config.merchantSuggestionSchemeJSON = json
        }
    }

    override fun setMerchantSuggestionThemeJSON(json: String?) {
        settingsRepository.config.merchantSuggestionThemeJSON = json
    }

    override fun setRemotePushNotification(remotePushNotification: BCUiRemotePushNotification?) {
        settingsRepository.config.remotePushNotification = remotePushNotification
    }

    override fun setSdkHost(sdkHost: String) {
        settingsRepository.config.sdkHost = sdkHost
    }

    override fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?) {
        rendererRepository.setRenderType(type, layoutType)
    }

    override fun setRendererCustomContent(
        customContentType: BCUiRendererCustomContentType,
        content: String,
    ) {
        rendererRepository.setRendererCustomContent(customContentType, content)
    }

    override fun setRendererTabConfig(isClassicTabEnabled: Boolean, isSuggestionTabEnabled: Boolean) {
        // Both flags are overwritten on every call. There is no way to change one and keep the
        // other.
        rendererRepository.classicTabEnabled = isClassicTabEnabled
        rendererRepository.suggestionTabEnabled = isSuggestionTabEnabled
    }

    override fun setCustomNfcProvider(customNfcProvider: BCUiCustomNfcProvider) {
        // The provider is only stored when sdkHost is exactly "PRIVATRA". Otherwise the call does
        // nothing.
        if (settingsRepository.config.sdkHost != "PRIVATRA") {
            return
        }
        providerRepository.customNfcProvider = customNfcProvider
    }

    override fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) {
        providerRepository.customOnboardingProvider = customOnboardingProvider
    }

    override fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider) {
        providerRepository.customLayoutProvider = customLayoutProvider
    }

    override fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) {
        providerRepository.loadingViewProvider = loadingViewProvider
    }

    override fun setLocationProvider(locationProvider: BCUiLocationProvider) {
        providerRepository.locationProvider = locationProvider
    }

    override fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) {
        providerRepository.settingsProvider = settingsProvider
    }

    override fun setFirebaseToken(token: String?) {
        // We use getters and setters for the var token
        tokenManager.firebaseToken = token
    }

    override fun reset() {
        // Only the token manager is reset; values held in the settings, user, provider and
        // renderer repositories are left unchanged here.
        tokenManager.reset()
    }

    override fun setUseBiometrics(useBiometrics: Boolean) {
        userRepository.useBiometrics = useBiometrics
    }

    override fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) {
        userRepository.pinHandlingMode = pinHandlingMode
    }

    override fun setPlaySound(canPlaySound: Boolean) {
        userRepository.canPlaySound = canPlaySound
    }

    override fun setVibrate(canVibrate: Boolean) {
        userRepository.canVibrate = canVibrate
    }

    // endregion

    // region Dev Debug Url

    override fun setDevDebugUrl(url: String?) {
        // The debug URL lives on settingsRepository itself, not inside config.
        settingsRepository.devDebugUrl = url
    }

    // endregion

    // region Long running functions

    override fun initialiseMerchantTransaction(
        appScheme: String,
        url: String,
        body: LinkedHashMap<String, Any>,
        onRegistered: () -> Unit,
        onUpdate: (BCMerchantTransactionStatus, String?) -> Unit,
        onError: (Exception) -> Unit,
    ): Deferred<Unit> = ioScope.async {
        // The URL scheme is cleared before every transaction, even one that later fails.
        settingsRepository.clearUrlScheme()
        try {
            // The Triple holds the transaction id, the check-in code and optional callback data.
            // The callback data is passed to onUpdate only on APPROVED.
            val (transactionId, privatraCheckInCode, merchantCallbackData) =
                requestMerchantTransaction(url, body)

            // This is a var because the loop may apply the code again and get a different bridge
            // id back.
            var bridgeId = applyCheckInCode(appScheme, privatraCheckInCode)

            onRegistered()

            var status: BCMerchantTransactionStatus

            // Each pass re-applies the check-in code if its bridge is no longer the main bridge,
            // then fetches the status. Example: PENDING, PENDING, APPROVED gives two PENDING
            // updates and about 6000 ms of delay, then APPROVED with merchantCallbackData.
            do {
                // When the first apply returned null, the loop never retries it and only polls the
                // status.
                if (bridgeId != null) {
                    val mainBridgeId = DependencyProvider.bridgeEventHandler.mainBridgeOrNull?.bridge
                    if (mainBridgeId != bridgeId) {
                        // Start merchant flow if not yet started
                        bridgeId = applyCheckInCode(appScheme, privatraCheckInCode)
                    }
                }

                status = requestMerchantTransactionStatus(url, transactionId)
                if (status == BCMerchantTransactionStatus.PENDING) {
                    onUpdate(BCMerchantTransactionStatus.PENDING, null)
                    delay(3000L)
                }
            } while (status == BCMerchantTransactionStatus.PENDING)

            // Any status other than APPROVED or FAILED ends the coroutine without a final
            // onUpdate.
            when (status) {
                BCMerchantTransactionStatus.APPROVED -> {
                    onUpdate(BCMerchantTransactionStatus.APPROVED, merchantCallbackData)
                }
                BCMerchantTransactionStatus.FAILED -> {
                    onUpdate(BCMerchantTransactionStatus.FAILED, null)
                }
                else -> Unit
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the Deferred stops the loop, including
            // during delay, instead of being reported through onError.
            throw e
        } catch (e: Exception) {
            // Every other exception, including ones thrown by onRegistered or onUpdate, goes to
            // onError, and the Deferred then completes normally.
            onError(e)
        }
    }

    // Returns the id of the bridge the check-in code was applied on
    private suspend fun applyCheckInCode(appScheme: String, checkInCode: String): Long? =
        mainScope.async {
            val applyCheckInCode = ApplyCheckInCodeCoroutine(appScheme, checkInCode)
            applyCheckInCode()
        }.await()

    private suspend fun requestMerchantTransaction(
        url: String,
        body: LinkedHashMap<String, Any>,
    ): Triple<String, String, String?> {
        // A missing sdkHost is sent as an empty host string rather than stopping the request.
        val host = settingsRepository.config.sdkHost ?: ""
        // awaitCallback turns the callback-based token manager call into this suspend function's
        // return value.
        return awaitCallback { tokenManager.requestMerchantTransaction(url, body, host, it) }
    }

    private suspend fun requestMerchantTransactionStatus(
        url: String,
        transactionId: String,
    ): BCMerchantTransactionStatus {
        val host = settingsRepository.config.sdkHost ?: ""
        return awaitCallback {
            tokenManager.requestMerchantTransactionStatus(
                url = url,
                transactionId = transactionId,
                host = host,
                callback = it,
            )
        }
    }

    override suspend fun requestCardRequestToken(): String {
        // These token requests use no host or bridge; they depend only on the token manager.
        return awaitCallback { callback -> tokenManager.requestCardRequestToken(callback) }
    }

    override suspend fun requestLoyaltyClaimToken(): String {
        return awaitCallback { callback -> tokenManager.requestLoyaltyClaimToken(callback) }
    }

    override suspend fun hasOnboardedCards(): Boolean {
        // Unlike the merchant requests, a null sdkHost here returns false without calling the
        // token manager.
        val host = settingsRepository.config.sdkHost ?: return false
        return awaitCallback { tokenManager.hasOnboardedCards(host, it) }
    }

    override suspend fun setupPin(pinCode: String): Boolean {
        // The use case is fetched from Koin on every call. The main bridge may be null, and that
        // null is passed on as-is.
        val setPinUseCase = get<SetupPinUseCase>()
        val mainScopeBridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        return setPinUseCase(mainScopeBridge, pinCode, false)
    }

    override suspend fun unlock(pinCode: String): Boolean {
        val mainScopeBridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        // PinViewDidMount is sent only when a main bridge exists. The bridge is then looked up
        // again for the use case, so that lookup may differ from this one or be null.
        if (mainScopeBridge != null) {
            DependencyProvider.bridgeEventHandler.handleEvent(mainScopeBridge, BridgeEvent.PinViewDidMount)
        }
        val enterAndVerifyPinUseCase = get<EnterPinUseCase>()
        return enterAndVerifyPinUseCase(DependencyProvider.bridgeEventHandler.mainBridgeOrNull, pinCode)
    }

    // endregion

    // region UI Functions

    override fun openSettings() {
        val bridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        // Without a main bridge, the request is only logged and dropped; nothing retries it later.
        if (bridge != null) {
            NativeJsBridge.requestOpenSettings(bridge.bridge)
        } else {
            Timber.e("Failed to open settings, because bridge is not ready yet.")
        }
    }

    override fun navigateToMerchantSuggestions() {
        // Same rule as openSettings: no main bridge means only an error log.
        val bridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        if (bridge != null) {
            NativeJsBridge.navigateToMerchantSuggestions(bridge.bridge)
        } else {
            Timber.e("Failed to navigate to merchant suggestions as bridge is not ready yet.")
        }
    }

    override suspend fun lock(): Boolean {
        // LockUseCase receives the current main bridge, which may be null, and its Boolean is
        // returned unchanged.
        return get<LockUseCase>().invoke(DependencyProvider.bridgeEventHandler.mainBridgeOrNull)
    }

    // endregion
}
