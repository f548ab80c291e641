/*
 * Turns one tutorial page JSON object into a page, or null for null input or a failed required
 * field; nested buttons are read as text and handed to the button parser.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoTutorialPage(
        val title: String,
        val titleColor: String?,
        val message: String,
        val imageUrl: String?,
        val fontColor: String?,
        val primaryButton: BCTokenDtoTutorialPageButton?,
        val secondaryButton: BCTokenDtoTutorialPageButton?
) {

    companion object {
        fun fromJson(json: String?): BCTokenDtoTutorialPage? {
            if (json == null) {
                return null
            }

            // Sits outside the try, so text that is not a JSON object throws to the caller rather
            // than returning null.
            val jsonObject = JSONObject(json)
            return try {
                // A missing title becomes an empty string, while a missing body throws and yields
                // null.
                BCTokenDtoTutorialPage(
                        title = jsonObject.getNullableString("title") ?: "",
                        titleColor = jsonObject.getNullableString("title_color"),
                        message = jsonObject.getString("body"),
                        imageUrl = jsonObject.getNullableString("image_url"),
                        fontColor = jsonObject.getNullableString("font_color"),
                        primaryButton = BCTokenDtoTutorialPageButton.fromJson(jsonObject.getNullableString("primary_button")),
                        secondaryButton = BCTokenDtoTutorialPageButton.fromJson(jsonObject.getNullableString("secondary_button"))
                )
            } catch (e: Exception) {
                return null
            }
        }
    }

}
