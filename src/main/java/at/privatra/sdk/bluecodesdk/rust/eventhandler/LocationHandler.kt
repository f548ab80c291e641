/*
 * Answers location requests from the web bridge by asking the registered location provider for a
 * fix and passing it on in the main coroutine scope, with provider errors sent to ErrorLogger.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.location.Location
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LocationHandler(
    private val providerRepository: ProviderRepository,
    private val mainCoroutineScope: CoroutineScope
): EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        // Only RequestCurrentLocation is handled; any other event returns false to show it was not
        // consumed.
        when(event) {
            is BridgeEvent.RequestCurrentLocation -> {
                val locationProvider = providerRepository.getLocationProvider()
                locationProvider?.let { locationProvider ->
                    locationProvider.getLocation({ location: Location ->
                        mainCoroutineScope.launch {
                            LocationFixCoroutine(mainContext, location)
                        }
                    }, ErrorLogger, true)
                } ?: run {
                    // A missing provider is treated as a setup error and fails the handling call.
                    throw Exception("Location provider provider not set!")
                }
            }
            else -> return false
        }
        return true
    }
}
