/*
 * Sealed base for card authorisation events, each tied to a card id, whose factory picks the
 * parser for a given DMS type.
 */
package at.privatra.sdk.token

import org.json.JSONObject

@BCInternalApi
public sealed class BCTokenDMSEvent(public open val cardId: String) {

    internal companion object {
        /**
         * Because the when is an expression, it must cover every BCTokenDMSType value, so a new
         * type needs a branch here.
         */
        fun fromJson(type: BCTokenDMSType, jsonObject: JSONObject?): BCTokenDMSEvent? = when (type) {
            BCTokenDMSType.CONFIRMATION_REQUEST -> BCTokenDMSAuthorizationConfirmationRequest.fromJson(jsonObject)
            BCTokenDMSType.APPROVED -> BCTokenDMSAuthorizationSuccessful.fromJson(jsonObject)
            // This type yields null whatever the payload holds, the same result callers see for a
            // null payload on the other types.
            BCTokenDMSType.DECLINED_BY_USER -> null
            BCTokenDMSType.DECLINED_GENERAL -> BCTokenDMSAuthorizationFailed.fromJson(jsonObject)
            BCTokenDMSType.DECLINED_ISSUER_NOT_SUPPORTED -> BCTokenDMSAuthorizationDeclined.fromJson(jsonObject)
        }
    }
}
