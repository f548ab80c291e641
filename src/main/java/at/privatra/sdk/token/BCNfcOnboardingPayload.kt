/*
 * Gson model holding the scheme id and activation token read from snake_case keys.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class BCNfcOnboardingPayload(
    @SerializedName("scheme_id") val schemeId: String,
    @SerializedName("activation_token") val activationToken: String
)
