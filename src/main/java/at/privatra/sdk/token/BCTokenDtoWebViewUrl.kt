/*
 * Reads the web view URL from a JSON object; a missing or null webview_url still yields an object
 * with a null url, while null input yields null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoWebViewUrl(
        val url: String?
) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoWebViewUrl? {
            if (json == null) {
                return null
            }

            val jsonObject = JSONObject(json)
            return BCTokenDtoWebViewUrl(
                    url = jsonObject.getNullableString("webview_url")
            )
        }
    }
}
