/*
 * Parses a card menu JSON string into an optional wallet section and an optional list of card
 * sections, passing each section's string to BCTokenDtoCardMenuSection.fromJson.
 */
package at.privatra.sdk.token

import org.json.JSONObject

@BCInternalApi
public data class BCTokenDtoCardMenu(
    val walletSection: BCTokenDtoCardMenuSection?,
    val cardSection: List<BCTokenDtoCardMenuSection>?,
) {
    public companion object {
        fun fromJson(json: String?): BCTokenDtoCardMenu? {
            // A null input returns null, but malformed JSON makes the JSONObject constructor throw
            // JSONException.
            if (json == null) return null
            var cardSection: List<BCTokenDtoCardMenuSection>? = null
            val jsonObject = JSONObject(json)

            val walletSection = BCTokenDtoCardMenuSection.fromJson(
                jsonObject.getNullableString("wallet")
            )

            // A single card key wins over a cards array; with neither key present, cardSection
            // stays null, not an empty list.
            if (jsonObject.has("card")) {
                val card = jsonObject.getNullableString("card")
                cardSection = BCTokenDtoCardMenuSection.fromJson(card)?.let { listOf(it) }
            } else if (jsonObject.has("cards")) {
                val jsonArray = jsonObject.getJSONArray("cards")
                cardSection = mutableListOf<BCTokenDtoCardMenuSection>().also {
                    for (i in 0 until jsonArray.length()) {
                        // Entries whose section parse returns null are dropped, so a three-element
                        // array with one such entry yields a two-item list.
                        BCTokenDtoCardMenuSection.fromJson(jsonArray.getString(i))?.let { card ->
                            it.add(card)
                        }
                    }
                }
            }

            return BCTokenDtoCardMenu(
                walletSection = walletSection,
                cardSection = cardSection
            )
        }
    }
}
