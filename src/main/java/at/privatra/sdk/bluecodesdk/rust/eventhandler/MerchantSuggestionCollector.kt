/*
 * Delivers a stored merchant-suggestion deep link to the web bridge on each emission, clearing it
 * first so each stored scheme is sent once.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.flow.FlowCollector

internal class MerchantSuggestionCollector(
    private val handler: LifecycleHandler,
    private val bridge: NativeJsBridge
) : FlowCollector<Boolean> {
    /**
     * The emitted flag is ignored; only the stored scheme decides whether anything is sent.
     */
    override suspend fun emit(value: Boolean) {
        handler.appState.config.merchantSuggestionSchemeJSON?.let { schemeJSON ->
            handler.appState.clearMerchantSuggestionScheme()
            NativeJsBridge.setMerchantSuggestionDeepLink(bridge.bridge, schemeJSON)
        }
    }
}
