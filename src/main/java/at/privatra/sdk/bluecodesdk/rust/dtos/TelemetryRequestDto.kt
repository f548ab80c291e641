/*
 * Wraps telemetry events under a single "data" key. The short constructor builds a one-event
 * batch, and toMap turns each event into a nested map.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class TelemetryRequestDto(
    @SerializedName("data") val data: List<TelemetryDataDto>
) {
    constructor(
        eventType: String,
        rawData: String?
    ) : this(
        data = listOf(TelemetryDataDto(eventType, rawData))
    )

	fun toMap(): Map<String, Any?> {
		val dataList = data.map { it.toMap() }
		return mapOf("data" to dataList)
	}
}
