/*
 * Parses one tutorial button JSON object, returning null for null input, an unrecognised action or
 * a missing label; the page parser then keeps the page with that button null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoTutorialPageButton(
    val title: String,
    val backgroundColor: String?,
    val fontColor: String?,
    val url: String?,
    val action: BCTokenDtoTutorialButtonAction
)  {

    companion object {
        fun fromJson(json: String?): BCTokenDtoTutorialPageButton? {
            if (json == null) {
                return null
            }

            // Created outside the try, so malformed text throws instead of returning null.
            val jsonObject = JSONObject(json)
            return try {
                // The action is read first: a missing key throws into the catch, and an unknown
                // value returns null before any other field is read.
                val btnActionStr = jsonObject.getString("action")
                val btnAction = BCTokenDtoTutorialButtonAction.byValue(btnActionStr)
                    ?: return null // return null for an unknown button action

                BCTokenDtoTutorialPageButton(
                        title = jsonObject.getString("label"),
                        url = jsonObject.getNullableString("url"),
                        fontColor = jsonObject.getNullableString("font_color"),
                        backgroundColor = jsonObject.getNullableString("background_color"),
                        action = btnAction
                )
            } catch (e: Exception) {
                return null
            }
        }
    }

}
