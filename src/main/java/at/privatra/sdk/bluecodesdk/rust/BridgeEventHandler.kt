package at.privatra.sdk.bluecodesdk.rust

import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.rust.eventhandler.EventHandler
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

/**
 * Receives every event of every bridge and offers it to the handlers in turn until one takes it.
 * Knows the main web view's bridge.
 */
class BridgeEventHandler(
    private val handlers: List<EventHandler>,
    private val viewStateRepository: ViewStateRepository,
) {
    /** The main web view's bridge, or null while there is none. */
    var mainBridgeOrNull: NativeJsBridge? = null
        set(value) {
            field = value
            viewStateRepository.mainWebViewIsReady.value = false
        }

    /** Returns false when no handler took the event. */
    suspend fun handleEvent(bridge: NativeJsBridge, event: BridgeEvent): Boolean {
        val mainBridge = mainBridgeOrNull ?: bridge
        val handled = handlers.any { it.handle(mainBridge, bridge, event) }
        // The main web view is ready once its subscriptions for the main resource are set up.
        if (event is BridgeEvent.EstablishedEventSubscriptions && event.resourceType == WebViewResourceType.MAIN && bridge == mainBridgeOrNull) {
            viewStateRepository.mainWebViewIsReady.value = true
        }
        return handled
    }
}
