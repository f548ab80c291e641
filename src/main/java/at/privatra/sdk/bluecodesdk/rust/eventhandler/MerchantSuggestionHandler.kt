/*
 * Answers two bridge events by fetching merchant suggestion data through the wrapper and pushing
 * it as JSON to the local bridge, returning false for any other event. Remote suggestions are
 * written to a JSON file in the app's files directory whenever the wrapper returns a list. That
 * file is read back only when the wrapper returns null.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantSuggestionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToArray
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import java.io.File

class MerchantSuggestionHandler(
    val context: Context,
    val wrapper: BCWrapper
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean = when (event) {
        is BridgeEvent.RequestRemoteMerchantSuggestions -> {
            // A non-null result, even an empty list, replaces the cache and is sent. Null falls
            // through to the cached copy.
            val suggestions: List<MerchantSuggestionDto> =
                wrapper.requestMerchantSuggestions()?.also { tempSuggestions: List<MerchantSuggestionDto> ->
                    // store the result as a cache for the next time
                    tryOrNull {
                        // The file name must match the one read below, or the fallback never finds
                        // the cache.
                        val cacheFile = File(context.filesDir, "merchant-suggestions.json")
                        cacheFile.writeText(tempSuggestions.toJson())
                    }
                } ?: run {
                    // no result, try loading from the backup cache
                    tryOrNull {
                        val cacheFile = File(context.filesDir, "merchant-suggestions.json")
                        // If the read or the parse gives null, for example when no cache was ever
                        // written, an empty list is sent instead.
                        fromJsonToArray(cacheFile.readText(), MerchantSuggestionDto::class.java)
                    } ?: emptyList()
                }
            NativeJsBridge.setRemoteMerchantSuggestions(
                localContext.bridge,
                suggestions.toJson()
            )
            true
        }

        is BridgeEvent.RequestMerchantSuggestionBanners -> {
            // Unlike the suggestions branch, this has no cache or catch, so a failure here leaves
            // handle without sending anything.
            val banners = wrapper.requestMerchantSuggestionBanners()
            val bannersDto = banners.toDto()
            NativeJsBridge.setMerchantSuggestionBanners(
                localContext.bridge,
                bannersDto.toJson()
            )
            true
        }

        else -> false
    }
}
