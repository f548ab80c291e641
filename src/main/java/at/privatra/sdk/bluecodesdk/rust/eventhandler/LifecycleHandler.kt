package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetDeepLinkDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** What the foreground and background changes of the app act on. */
class LifecycleHandler(
    val sdk: BCWrapper,
    val scope: CoroutineScope,
    val pinViewState: ViewStateRepository,
    val appState: SettingsRepository,
    val biometrics: UserRepository,
    val bridgeEventHandler: BridgeEventHandler,
) {
    /** Hands each foreground (true) or background (false) change to the ForegroundCollector. */
    fun start(foreground: Flow<Boolean>) {
        scope.launch { foreground.collect(ForegroundCollector(this@LifecycleHandler)) }
    }
}

/** Once the main web view is ready, delivers a deep link that waited for it, once. */
internal class WebViewReadyCollector(
    private val handler: LifecycleHandler,
    private val bridge: NativeJsBridge,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        handler.appState.config.urlScheme?.let { urlScheme ->
            handler.appState.clearUrlScheme()
            NativeJsBridge.setDeepLink(bridge.bridge, SetDeepLinkDto(urlScheme, null).toJson())
        }
    }
}
