/*
 * Holds the host app's SDK configuration, the small enums and value types it refers to, and
 * converters from these public models into bridge DTOs. Theme colours given as resource ids are
 * resolved against a Context and formatted as #RRGGBB strings. The environment maps onto the token
 * manager's environment by enum name.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import android.content.Context
import androidx.annotation.ColorRes
import at.privatra.sdk.bluecodesdk.rust.dtos.LegalThemeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ThemeDto
import at.privatra.sdk.token.BCTokenManager

/**
 * The host app's settings for the SDK. The SDK keeps this object and its setters change the
 * mutable fields later.
 */
class BCUiConfig(
    val sdkEnvironment: BCUiSdkEnvironment,
    var sdkHost: String?,
    val appScheme: String,
    val supportedLanguages: List<BCUiLanguage>,
    val domain: String? = null,
    val appSupportsDarkMode: Boolean = false,
    val customTextJSON: String? = null,
    val extendedCustomTextJSON: String? = null,
    val isExtendedTextProviderEnabled: Boolean = false,
    val customTheme: BCUiTheme? = null,
    val legalTheme: BCUiLegalTheme? = null,
) {
    /**
     * These five fields are not constructor parameters and start as null; only a later assignment
     * fills them.
     */
    var customMerchantSuggestionsJSON: String? = null
    var urlScheme: String? = null
    var merchantSuggestionSchemeJSON: String? = null
    var merchantSuggestionThemeJSON: String? = null
    var remotePushNotification: BCUiRemotePushNotification? = null
}

enum class BCUiSdkEnvironment { PRODUCTION, INTEGRATION }

/**
 * The mapping goes by name, so every constant here needs a same-named BCTokenManager.Environment
 * constant; otherwise valueOf throws IllegalArgumentException.
 */
fun BCUiSdkEnvironment.toTokenEnvironment(): BCTokenManager.Environment = BCTokenManager.Environment.valueOf(name)

enum class BCUiLanguage { DE, EN }

enum class BCUiPinHandlingMode { SDK, HOST_APP }

enum class BCUiRenderType { CLASSIC, SUGGESTIONS }

enum class BCUiRenderLayoutType { CARD, FULLSCREEN }

enum class BCUiRendererCustomContentType { HEADER, FOOTER }

data class BCUiRemotePushNotification(val title: String?, val body: String?, val data: Map<String, String>)

/** Colours of the SDK's screens, as colour resources of the host app. */
data class BCUiTheme(@ColorRes val primaryColor: Int, @ColorRes val backgroundColor: Int)

fun BCUiTheme.toDto(context: Context) = ThemeDto(context.hexColor(primaryColor), context.hexColor(backgroundColor))

/**
 * getColor returns ARGB, and masking with 0xFFFFFF drops the alpha byte. So 0x80FF8800 becomes
 * #FF8800, and 0xFF000010 becomes #000010 because of the zero padding.
 */
private fun Context.hexColor(@ColorRes id: Int) = String.format("#%06X", getColor(id) and 0xFFFFFF)

/** Colours of the legal view, as #RRGGBB. */
data class BCUiLegalTheme(val accentColor: String, val textColor: String)

fun BCUiLegalTheme.toDto() = LegalThemeDto(accentColor, textColor)
