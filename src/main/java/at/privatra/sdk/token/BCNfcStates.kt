/*
 * Three states whose JSON form is the lowercase name given in each annotation.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCNfcStates {
    @SerializedName("setup")
    SETUP,

    @SerializedName("onboarding")
    ONBOARDING,

    @SerializedName("active")
    ACTIVE
}
