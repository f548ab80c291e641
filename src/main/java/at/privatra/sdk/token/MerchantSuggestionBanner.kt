/*
 * A Gson-mapped merchant suggestion banner holding colours, a Base64 background image, a
 * call-to-action and translations. The JSON keys are fixed by @SerializedName, so renaming a
 * property leaves the wire format unchanged.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal data class MerchantSuggestionBanner (
    @SerializedName("background_color")
    val backgroundColor: String?,
    @SerializedName("title_font_color")
    val titleFontColor: String?,
    @SerializedName("description_font_color")
    val descriptionFontColor: String?,
    @SerializedName("background_image_base64")
    var backgroundImageBase64: String?,
    @SerializedName("cta_action")
    var ctaAction: String?,
    @SerializedName("cta_url")
    val ctaUrl: String?,
    @SerializedName("translations")
    val translations: MerchantSuggestionBannerTranslations,
)
