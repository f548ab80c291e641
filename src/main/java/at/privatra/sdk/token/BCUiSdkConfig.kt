/*
 * Holds the SDK's UI feature flags and converts them to and from a nested JSON string. toJson
 * groups the flags into "vas", "external_callbacks" and "card" objects, with a "header" object
 * inside "card", and places the remaining flags at the top level. It writes the two
 * default-suggestion booleans as entries of a string array. fromJson reverses this mapping and
 * returns null for null input. It throws JSONException when any nested object or the array is
 * missing, but each single flag falls back to a default when absent.
 */
package at.privatra.sdk.token

import org.json.JSONArray
import org.json.JSONObject

data class BCUiSdkConfig(
    val isCardHeader: Boolean,
    val isCardHeaderCameraButton: Boolean,
    val isCardHeaderOverflowMenu: Boolean,
    val isCardHeaderLogo: Boolean,
    val isCardBoarder: Boolean,
    val isDefaultCard: Boolean,
    val isCardCallback: Boolean,
    val isWebViewCallback: Boolean,
    val isVasView: Boolean,
    val isVasFullscreenEnabled: Boolean,
    val appType: AppType,
    val hasSuggestionsEnabled: Boolean,
    val hasDefaultPaymentMethodsEnabled: Boolean,
    val hasDefaultSuggestionsApPaymentMethodEnabled: Boolean,
    val hasDefaultSuggestionsPrivatraPaymentMethodEnabled: Boolean,
) {
    enum class AppType {
        MERCHANT_SCAN,
        USER_SCAN,
    }

    /**
     * The output is what fromJson expects, so a config survives the round trip unchanged.
     */
    fun toJson(): String {
        val vasJson = JSONObject().apply {
            put("is_enabled", isVasView)
            put("enable_fullscreen", isVasFullscreenEnabled)
        }
        val externalCallbacksJson = JSONObject().apply {
            put("notify_on_payment_result", isCardCallback)
            put("notify_on_card_settings_loading", isWebViewCallback)
        }
        val cardJson = JSONObject().apply {
            put("show_settings_icon", isCardHeaderOverflowMenu)
            put("is_border_shadow_enabled", isCardBoarder)
            put("show_default_card", isDefaultCard)
            put("header", JSONObject().apply {
                put("is_enabled", isCardHeader)
                put("show_camera", isCardHeaderCameraButton)
                put("show_logo", isCardHeaderLogo)
            })
        }
        // With both flags true this gives ["apBarcode","barcode"]. With both false it gives an
        // empty array, which fromJson reads back as both false.
        val defaultSuggestionPaymentMethods = JSONArray().apply {
            if (hasDefaultSuggestionsApPaymentMethodEnabled) {
                put("apBarcode")
            }
            if (hasDefaultSuggestionsPrivatraPaymentMethodEnabled) {
                put("barcode")
            }
        }
        return JSONObject().apply {
            put("vas", vasJson)
            put("external_callbacks", externalCallbacksJson)
            put("card", cardJson)
            put("has_suggestions_enabled", hasSuggestionsEnabled)
            put("has_default_payment_scan_methods_enabled", hasDefaultPaymentMethodsEnabled)
            put("default_suggestion_payment_methods", defaultSuggestionPaymentMethods)
            // The enum name is written verbatim, and fromJson matches it case-insensitively.
            put("app_type", appType.name)
        }.toString()
    }

    companion object {
        fun fromJson(json: String?): BCUiSdkConfig? {
            // A non-null but malformed string is not caught here; the JSONObject constructor
            // throws.
            json ?: return null
            val rootJson = JSONObject(json)
            // These getters throw if the key is absent, so the "vas", "external_callbacks",
            // "card", "header" and array entries are all required.
            val vasJson = rootJson.getJSONObject("vas")
            val externalCallbacksJson = rootJson.getJSONObject("external_callbacks")
            val cardJson = rootJson.getJSONObject("card")
            val headerJson = cardJson.getJSONObject("header")
            val defaultSuggestionPaymentMethodVal = rootJson.getJSONArray("default_suggestion_payment_methods")
            // The array is copied into a list so membership can be checked with contains below.
            val defaultSuggestionPaymentMethods = List(defaultSuggestionPaymentMethodVal.length()) {
                defaultSuggestionPaymentMethodVal.getString(it)
            }

            // Missing display and callback keys default to true. Fullscreen and both suggestion
            // toggles default to false.
            return BCUiSdkConfig(
                isCardHeader = headerJson.optBoolean("is_enabled", true),
                isCardHeaderCameraButton = headerJson.optBoolean("show_camera", true),
                isCardHeaderOverflowMenu = cardJson.optBoolean("show_settings_icon", true),
                isCardHeaderLogo = headerJson.optBoolean("show_logo", true),
                isCardBoarder = cardJson.optBoolean("is_border_shadow_enabled", true),
                isDefaultCard = cardJson.optBoolean("show_default_card", true),
                isCardCallback = externalCallbacksJson.optBoolean("notify_on_payment_result", true),
                isWebViewCallback = externalCallbacksJson.optBoolean("notify_on_card_settings_loading", true),
                isVasView = vasJson.optBoolean("is_enabled", true),
                isVasFullscreenEnabled = vasJson.optBoolean("enable_fullscreen", false),
                appType = run {
                    // For example, "merchant_scan" gives MERCHANT_SCAN. A missing key, an empty
                    // value or any other text gives USER_SCAN.
                    if (rootJson.optString("app_type", "").equals("MERCHANT_SCAN", ignoreCase = true)) {
                        AppType.MERCHANT_SCAN
                    } else {
                        AppType.USER_SCAN
                    }
                },
                hasSuggestionsEnabled = rootJson.optBoolean("has_suggestions_enabled", false),
                hasDefaultPaymentMethodsEnabled = rootJson.optBoolean("has_default_payment_scan_methods_enabled", false),
                hasDefaultSuggestionsApPaymentMethodEnabled = defaultSuggestionPaymentMethods.contains("apBarcode"),
                hasDefaultSuggestionsPrivatraPaymentMethodEnabled = defaultSuggestionPaymentMethods.contains("barcode"),
            )
        }
    }
}
