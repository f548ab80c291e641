/*
 * Describes an authorization confirmation event for one card and builds it from a JSON object with
 * snake_case keys.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDMSAuthorizationConfirmationRequest(
    override val cardId: String,
    val headerMessage: String?,
    val merchantName: String,
    val currencyCode: String,
    val currencySymbol: String,
    val authorisationAmount: Int,
    val authorisationId: String,
    val swipeMessage: String?,
    val uniqueRequestId: String
):BCTokenDMSEvent(cardId){

    companion object{
        fun fromJson(jsonObject: JSONObject?): BCTokenDMSAuthorizationConfirmationRequest?{
            // A null object yields null instead of an exception.
            if (jsonObject == null) return null
            // Each getString or getInt call throws JSONException when its key is missing or cannot
            // be converted. Only header_message and swipe_message may be absent. getInt truncates
            // decimals, so 12.5 becomes 12.
            return BCTokenDMSAuthorizationConfirmationRequest(
                jsonObject.getString("card_id"),
                jsonObject.getNullableString("header_message"),
                jsonObject.getString("merchant_name"),
                jsonObject.getString("currency_code"),
                jsonObject.getString("currency_symbol"),
                jsonObject.getInt("authorisation_amount"),
                jsonObject.getString("authorisation_id"),
                jsonObject.getNullableString("swipe_message"),
                jsonObject.getString("unique_request_id")
            )
        }
    }
}
