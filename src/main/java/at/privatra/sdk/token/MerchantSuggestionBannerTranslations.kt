package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * Banner texts keyed by language code, e.g. {"title": {"en": "…", "de": "…"}}.
 */
internal data class MerchantSuggestionBannerTranslations(
    @SerializedName("title") val title: Map<String, String>?,
    @SerializedName("description") val description: Map<String, String>?,
)
