/*
 * Holds one telemetry event for Gson serialization and for map-based transfer. The short
 * constructor stamps the current time and leaves the id and location fields null.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class TelemetryDataDto(
    @SerializedName("id") val id: String?,
    @SerializedName("eventType") val eventType: String,
    @SerializedName("rawData") val rawData: String?,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("accuracy") val accuracy: Double?
) {
    /**
     * The timestamp is wall-clock milliseconds since the epoch, taken when the object is built
     * rather than when it is sent.
     */
    constructor(
        eventType: String,
        rawData: String?
    ) : this(
			id = null,
			eventType = eventType,
			rawData = rawData,
			timestamp = System.currentTimeMillis(),
			longitude = null,
			latitude = null,
			accuracy = null
		)

	fun toMap(): Map<String, Any?> = mapOf(
		"id" to id,
		"eventType" to eventType,
		"rawData" to rawData,
		"timestamp" to timestamp,
		"longitude" to longitude,
		"latitude" to latitude,
		"accuracy" to accuracy
	)
}
