package at.privatra.sdk.bluecodesdk.business

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetDeepLinkDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * Starts the merchant flow with the check-in code as a deep link on the main bridge. Without a
 * main bridge the link waits in the config for the next one and null is returned.
 */
internal class ApplyCheckInCodeCoroutine(private val appScheme: String, private val checkInCode: String) {
    operator fun invoke(): Long? {
        val deepLink = "$appScheme://merchant-check-in?code=$checkInCode"
        val mainBridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull
        if (mainBridge == null) {
            DependencyProvider.settingsRepository.config.urlScheme = deepLink
            return null
        }
        NativeJsBridge.setDeepLink(mainBridge.bridge, SetDeepLinkDto(urlScheme = deepLink, merchantSuggestionDeeplink = null).toJson())
        return mainBridge.bridge
    }
}
