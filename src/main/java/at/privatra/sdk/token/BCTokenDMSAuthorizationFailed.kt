/*
 * Holds one failed card authorisation and builds it from a JSON payload; the parent event factory
 * uses it for the general decline type.
 */
package at.privatra.sdk.token

import org.json.JSONObject

@BCInternalApi
public data class BCTokenDMSAuthorizationFailed(
    override val cardId: String,
    val merchantName: String,
    val currencyCode: String,
    val currencySymbol: String,
    val authorisationAmount: Int,
) : BCTokenDMSEvent(cardId) {
    internal companion object {
        fun fromJson(jsonObject: JSONObject?): BCTokenDMSAuthorizationFailed? {
            if (jsonObject == null) {
                return null
            }
            // The authorisation amount comes from the JSON key amount, and any missing key makes
            // the org.json getter throw instead of returning null.
            return BCTokenDMSAuthorizationFailed(
                jsonObject.getString("card_id"),
                jsonObject.getString("merchant_name"),
                jsonObject.getString("currency_code"),
                jsonObject.getString("currency_symbol"),
                jsonObject.getInt("amount")
            )
        }
    }
}
