/*
 * Answers the event that says a web view bridge has set up its event subscriptions by pushing
 * native configuration into that bridge. handle ignores any other event, then sends provider,
 * text, settings, deep-link, legal, network and theme data to localContext. Some steps run only
 * when localContext equals mainContext, or only for a given resourceType. URL scheme, merchant
 * suggestion scheme and remote push values are cleared in SettingsRepository as they are sent, and
 * the settings deep link is reset to null. Legal data always reaches the bridge through
 * pushLegalConfig, either from the stored copy or after wrapper.loadLegalConfig.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context

import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.public_.models.toDto
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLoadingProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.LegalConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetDeepLinkDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.encodeImageAtUrlToBase64
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.models.SdkState
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EstablishedWebViewEventSubscriptionsHandler(
    private val wrapper:              BCWrapper,
    private val settingsRepository:   SettingsRepository,
    private val providerRepository:   ProviderRepository,
    private val appNetworkObserver:   AppNetworkObserver,
    private val rendererRepository:   RendererRepository,
    private val context:              Context,
    private val mainCoroutineScope:   CoroutineScope
) : EventHandler {

    /**
     * Returns false for every other event type so that another EventHandler can take it. Returns
     * true once all pushes for this context have been issued.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        if (event !is BridgeEvent.EstablishedEventSubscriptions) return false

        //Set the database connection - only with the main context
        if (mainContext == localContext) NativeJsBridge.requestDatabaseConnection(mainContext.bridge, context.getDatabasePath("privatra-sdk.sqlite").path)
        //Set the other custom content if there is any
        NativeJsBridge.setCustomLayoutProvider(localContext.bridge,  CustomLayoutProviderDto(providerRepository.customLayoutProvider?.customHeader != null, providerRepository.customLayoutProvider?.customFooter != null).toJson())
        // runBlocking makes this line wait until the image has been encoded before the loading DTO
        // is built. The URL passed is null when no loading view provider is set.
        val loadingImage = runBlocking { encodeImageAtUrlToBase64(context, providerRepository.loadingViewProvider?.loadingImageUrl) }
        NativeJsBridge.setCustomLoadingProvider(localContext.bridge, CustomLoadingProviderDto(loadingImage).toJson())
        settingsRepository.config.customTextJSON?.let { NativeJsBridge.setCustomTextProvider(localContext.bridge, it) }

        // Extended custom text is sent only when the wrapper flag is on, even if
        // extendedCustomTextJSON is present.
        if (wrapper.isExtendedTextProviderEnabled) {
            settingsRepository.config.extendedCustomTextJSON?.let { NativeJsBridge.setExtendedCustomTextProvider(localContext.bridge, it) }
        }

        // Sync the settings
        NativeJsBridge.setSdkUnlocked(localContext.bridge, wrapper.isUnlocked)
        // The host config is sent again inside pushLegalConfig, so the bridge receives it once
        // more each time legal data is pushed.
        NativeJsBridge.setSdkHostConfig(localContext.bridge, wrapper.sdkHostConfig.toJson())
        // The welcome config is sent only to the main context, like the database connection above.
        if (mainContext == localContext) NativeJsBridge.setWelcomeConfig(localContext.bridge, wrapper.welcomeConfig.toJson())
        // The clear call runs before the deep link is sent; the second DTO field is always null
        // here.
        settingsRepository.config.urlScheme?.let { settingsRepository.clearUrlScheme(); NativeJsBridge.setDeepLink(localContext.bridge, SetDeepLinkDto(it, null).toJson()) }
        settingsRepository.config.merchantSuggestionSchemeJSON?.let { settingsRepository.clearMerchantSuggestionScheme(); NativeJsBridge.setMerchantSuggestionDeepLink(localContext.bridge, it) }
        settingsRepository.config.merchantSuggestionThemeJSON?.let { NativeJsBridge.setCustomMerchantSuggestionTheme(localContext.bridge, it) }
        settingsRepository.config.customMerchantSuggestionsJSON?.let { NativeJsBridge.setCustomMerchantSuggestions(localContext.bridge, it) }
        settingsRepository.config.remotePushNotification?.let { settingsRepository.clearRemotePushNotification(); NativeJsBridge.didReceiveRemotePushNotification(localContext.bridge, it.toDto().toJson()) }
        // When the SDK is registered, the stored legal config is pushed at once and a fresh copy
        // is loaded on mainCoroutineScope without making handle wait. In any other state, handle
        // suspends until the load and push finish.
        if(wrapper.sdkState == SdkState.REGISTERED) {
            pushLegalConfig(localContext, wrapper.storedLegal)
            mainCoroutineScope.launch { syncLegalConfig(localContext)
            }
        } else {
            syncLegalConfig(localContext)
        }
        NativeJsBridge.setNetworkConnectivityType(localContext.bridge, appNetworkObserver.getNetworkConnectedDto())

        //Set the init bool
        NativeJsBridge.setInitialised(localContext.bridge, true)
        // Last-used renderer type and custom content are only replayed for the MAIN resource.
        if (event.resourceType == WebViewResourceType.MAIN) {
            //Update the last used handler on bridge
            rendererRepository.setLastUsedRenderType()
            //Update the last used custom content on bridge
            rendererRepository.setLastUsedRendererCustomContent()
        }
        settingsRepository.config.customTheme?.let { customTheme -> NativeJsBridge.setCustomTheme(localContext.bridge, customTheme.toDto(context).toJson()) }

        // Settings deep link
        if (event.resourceType == WebViewResourceType.SETTINGS) {
            settingsRepository.settingsDeepLink?.let { NativeJsBridge.setSettingsDeepLink(localContext.bridge, it) }
            // The field is reset even when it was already null, so a deep link is delivered to at
            // most one SETTINGS view.
            settingsRepository.settingsDeepLink = null
        }
        return true
    }

    private suspend fun syncLegalConfig(context: NativeJsBridge) {
        val newLegalConfig = wrapper.loadLegalConfig()
        pushLegalConfig(context, newLegalConfig)
    }

    /**
     * A null config tells the bridge that loading failed. Otherwise legalTheme is replaced by the
     * one from settings, or by null when settings have none.
     */
    private fun pushLegalConfig(context: NativeJsBridge, newLegalConfig: LegalConfigDto?) {
        NativeJsBridge.setSdkHostConfig(context.bridge, wrapper.sdkHostConfig.toJson())
        if (newLegalConfig != null) {
            NativeJsBridge.setLegalConfig(context.bridge, newLegalConfig.copy(legalTheme = settingsRepository.config.legalTheme?.toDto()).toJson())
        } else {
            NativeJsBridge.getLegalConfigFailed(context.bridge)
        }
    }
}
