package at.privatra.sdk.token

import org.json.JSONObject

@BCInternalApi
public data class BCTokenDtoCardMenuSection(
    val title: String,
    val url: String?,
) {
    public companion object {
        // Null input gives null and malformed JSON throws; a section without a title is null.
        fun fromJson(json: String?): BCTokenDtoCardMenuSection? {
            if (json == null) return null
            val jsonObject = JSONObject(json)
            val title = jsonObject.getNullableString("title") ?: return null
            return BCTokenDtoCardMenuSection(title, jsonObject.getNullableString("url"))
        }
    }
}
