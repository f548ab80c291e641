package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * The backend sends card_details as an escaped JSON string; fromJsonArray unwraps it into an object.
 */
internal data class BCTokenDtoCardResponse(
    @SerializedName("card_id") val cardId: String,
    @SerializedName("nfc_state") val nfcState: BCNfcStates?,
    @SerializedName("nfc_payment_supported") val isNfcPaymentSupported: Boolean?,
    @SerializedName("card_details") val cardDetails: Map<String, Any>?,
)
