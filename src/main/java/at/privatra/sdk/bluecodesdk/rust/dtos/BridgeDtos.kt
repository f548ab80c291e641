/*
 * Declares the data classes and enums carried as JSON between the native and web sides of the
 * bridge, plus converters from public and token models. Property names serve as JSON keys unless
 * @SerializedName overrides them, so renaming a property changes the wire format. Enum payloads
 * are matched by their serialized names.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.token.BCNfcStates
import at.privatra.sdk.token.MerchantSuggestionBanner
import at.privatra.sdk.token.MerchantSuggestionBannerTranslations
import com.google.gson.annotations.SerializedName

// Payloads of bridge events, decoded with Gson from the web side's JSON.

data class SetupPinDto(val pin: String, val enableBiometrics: Boolean)

data class SetupNewPinDto(val oldPin: String, val newPin: String)

data class OpenBottomSheetDto(val type: String, val url: String?)

data class ScannedQRCodeDto(val code: String)

data class PaymentConfirmationDto(val transactionId: String)

data class PaymentCancelDto(val transactionId: String, val reason: String?)

/**
 * Gson matches only the lowercase string "cards"; any other string leaves the nullable id null.
 */
enum class LayoutComponent {
    @SerializedName("cards") CARDS,
}

/**
 * Both fields are nullable, so a payload that lacks either key still decodes.
 */
data class ComponentLayoutSizeDto(val id: LayoutComponent?, val height: Int?)

/**
 * Decoded from "header" or "footer"; for any other value, CustomLayoutComponentDto holds null.
 */
enum class CustomLayoutComponent {
    @SerializedName("header") HEADER,
    @SerializedName("footer") FOOTER,
}

data class CustomLayoutComponentDto(val component: CustomLayoutComponent?)

data class NativeUiTranslationProviderDto(val translations: Map<String, String>)

data class MerchantTokenApprovedDto(val token: String)

data class MerchantTokenCanceledDto(val token: String)

data class TrackingEventDto(val eventType: TrackingEventTypesDto?, val data: String?)

data class PermissionRequestDto(val permission: String)

data class CustomMenuSectionItemDto(val id: String, val title: String?)

data class LocalPushNotificationDto(val title: String, val body: String?)

data class SetVasFullscreenDto(val value: Boolean)

data class SetVasDragHandlerHeightDto(val value: Int)

data class AuthorisationCanceledDto(val authorisationId: String)

data class AuthorisationApprovedDto(val authorisationId: String)

data class DatabaseConnectionDto(val success: Boolean, val error: String?)

// Values the native side sends to the web side.

data class SetDeepLinkDto(val urlScheme: String?, val merchantSuggestionDeeplink: String?)

data class CustomLayoutProviderDto(val hasCustomHeader: Boolean, val hasCustomFooter: Boolean)

data class CustomLoadingProviderDto(val loadingImage: String?)

data class LegalConfigDto(val version: Int, val dataPrivacyUrl: String?, val legalTheme: LegalThemeDto?)

data class LegalThemeDto(val accentColor: String, val textColor: String)

/**
 * Both colours are #RRGGBB strings when built by BCUiTheme.toDto.
 */
data class ThemeDto(val primaryColor: String, val backgroundColor: String)

data class SdkHostConfigDto(val sdkHost: String?, val appScheme: String, val environment: String, val appId: String, val language: String)

data class WelcomeConfigDto(val showWelcome: Boolean)

data class NetworkConnectedDto(val isConnected: Boolean, val type: String)

data class LocationDto(val latitude: Double, val longitude: Double, val accuracy: Float)

/**
 * The fields match the parameters of BCUiSdk.setRenderType and setRendererTabConfig together.
 */
data class RenderTypeDto(
    val type: BCUiRenderType,
    val layoutType: BCUiRenderLayoutType?,
    val classicTabEnabled: Boolean,
    val suggestionTabEnabled: Boolean,
)

data class RendererCustomContentDto(val type: BCUiRendererCustomContentType, val content: String)

/**
 * This is the only snake_case key here; on the wire it is merchant_name.
 */
data class MerchantSuggestionDto(@SerializedName("merchant_name") val merchantName: String)

/**
 * value holds the lowercase action string, for example APPROVED.value is "approved".
 * SetMerchantTokenConfirmationResultDto.action takes a plain String rather than this enum.
 */
enum class MerchantTokenConfirmationActions(val value: String) {
    APPROVED("approved"),
    CANCEL("cancel"),
}

data class SetMerchantTokenConfirmationResultDto(val success: Boolean, val action: String)

/**
 * The keys are spelled out although they equal the property names; state decodes straight into the
 * token module's BCNfcStates enum.
 */
internal data class NfcCardInfoDto(
    @SerializedName("cardId") val cardId: String,
    @SerializedName("state") val state: BCNfcStates,
    @SerializedName("supported") val supported: Boolean,
)

data class RemotePushNotificationDto(val title: String?, val body: String?, val data: Map<String, String>)

fun BCUiRemotePushNotification.toDto() = RemotePushNotificationDto(title, body, data)

internal data class MerchantSuggestionBannerDto(
    val backgroundColor: String?,
    val titleFontColor: String?,
    val descriptionFontColor: String?,
    val backgroundImageBase64: String?,
    val ctaAction: String?,
    val ctaUrl: String?,
    val translations: MerchantSuggestionBannerTranslations,
)

/**
 * Copies each banner field by position into the internal DTO. An empty list gives an empty list,
 * and translations are passed through unconverted.
 */
internal fun List<MerchantSuggestionBanner>.toDto() = map {
    MerchantSuggestionBannerDto(
        it.backgroundColor, it.titleFontColor, it.descriptionFontColor,
        it.backgroundImageBase64, it.ctaAction, it.ctaUrl, it.translations,
    )
}
