/*
 * Gson model of an onboarding reply carrying a result payload, an error code and a message; each
 * may be null.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class BCNfcOnboardingResponse(
    @SerializedName("result") val result: BCNfcOnboardingPayload?,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("error_message") val errorMessage: String?
)
