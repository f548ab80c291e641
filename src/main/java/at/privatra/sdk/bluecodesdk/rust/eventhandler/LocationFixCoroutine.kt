package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.location.Location
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/** Sends a location fix to the bridge that asked for it. */
@Suppress("FunctionName")
internal fun LocationFixCoroutine(bridge: NativeJsBridge, location: Location) {
    NativeJsBridge.setCurrentLocation(bridge.bridge, LocationDto(location.latitude, location.longitude, location.accuracy).toJson())
}
