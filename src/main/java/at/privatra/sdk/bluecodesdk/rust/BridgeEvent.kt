/*
 * Turns a numeric event code plus a string payload from the bridge into one typed BridgeEvent
 * subclass that callers can match on. The companion's valueOf is the single entry point. It
 * switches on the code and then does one of four things: wraps the raw string, converts it to a
 * Boolean, decodes it from JSON into a DTO, or returns a shared object for codes that carry no
 * data. Unrecognised codes and failed JSON decodes both become UnknownEvent, which holds the
 * untouched payload, so neither path yields a half-built event. Each subclass stores its own code
 * in value, and that code matches the one valueOf maps to it.
 */
package at.privatra.sdk.bluecodesdk.rust

import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorisationApprovedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.AuthorisationCanceledDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ComponentLayoutSizeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutComponentDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomMenuSectionItemDto
import at.privatra.sdk.bluecodesdk.rust.dtos.DatabaseConnectionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.LocalPushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenApprovedDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenCanceledDto
import at.privatra.sdk.bluecodesdk.rust.dtos.NativeUiTranslationProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentCancelDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PaymentConfirmationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.PermissionRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.ScannedQRCodeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetVasDragHandlerHeightDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetVasFullscreenDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetupNewPinDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SetupPinDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventTypesDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

import java.util.Locale

import timber.log.Timber

/**
 * Root of the closed set of bridge events; because it is sealed, a when over BridgeEvent can be
 * checked for exhaustiveness, so adding a subclass surfaces every such when that must handle it.
 * value is the numeric code of the event kind, not part of the payload.
 */
sealed class BridgeEvent(
        val value: Int,
) {
    companion object {
        /**
         * Maps a code to an event and never returns null. Codes with no branch fall to the else
         * and become UnknownEvent with the payload kept: 36, 41 to 43, negative numbers and
         * anything above 79. For example, valueOf(36, "x") gives UnknownEvent("x"), whose value is
         * 1, so the original code 36 cannot be recovered from the result. Only the JSON branches
         * catch exceptions; the Boolean branches do not.
         */
        fun valueOf(type: Int, payload: String): BridgeEvent {
            return when (type) {
                // Codes 0 and 1 keep the payload as raw text without parsing, so an incoming code
                // 1 and a failed decode below produce the same event type.
                0 -> ErrorEvent(payload)
                1 -> UnknownEvent(payload)
                2 -> SetDebugState(payload)
                3 -> GetDebugState
                4 -> {
                    // Pattern shared by every DTO branch: parse inside try, and on any Exception
                    // log only the DTO name, not the payload, then fall back to
                    // UnknownEvent(payload). A malformed body therefore never leaves valueOf as an
                    // exception from these branches.
                    try {
                        val dto = payload.fromJsonToClass(SetupPinDto::class.java)

                        // Only pin and enableBiometrics are lifted out of the DTO; the DTO itself
                        // is not kept on the event.
                        SetupPin(dto.pin, dto.enableBiometrics)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode SetupPinDto.")
                        UnknownEvent(payload)
                    }
                }
                // Unlike SetupPin, EnterPin takes the payload as plain text with no JSON decoding.
                5 -> EnterPin(payload)
                6 -> RequestOfflineCards
                7 -> RequestOnlineCards
                8 -> {
                    try {
                        val dto = payload.fromJsonToClass(OpenBottomSheetDto::class.java)

                        OpenBottomSheet(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode OpenBottomSheetDto.")
                        UnknownEvent(payload)
                    }
                }
                9 -> CloseBottomSheet
                10 -> ResetPrivatra
                11 -> RequestTutorialData
                12 -> {
                    try {
                        val dto = payload.fromJsonToClass(ScannedQRCodeDto::class.java)

                        ProcessQrCode(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode ScannedQRCodeDto.")
                        UnknownEvent(payload)
                    }
                }
                13 -> {
                    try {
                        val dto = payload.fromJsonToClass(PaymentConfirmationDto::class.java)

                        PaymentApproved(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode PaymentConfirmationDto.")
                        UnknownEvent(payload)
                    }
                }
                14 -> {
                    try {
                        val dto = payload.fromJsonToClass(PaymentCancelDto::class.java)

                        PaymentCanceled(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode PaymentCancelDto.")
                        UnknownEvent(payload)
                    }
                }
                15 -> RequestSettings
                // The card index stays a String; no numeric parsing happens in this mapping.
                16 -> SaveCurrentCardIndex(payload)
                17 -> MountVasWebView
                18 -> UnmountVasWebView
                19 -> HideVasWebView
                20 -> ShowVasWebView
                // The payload is lowercased with Locale.ROOT so the result does not depend on the
                // device language; a Turkish locale, for instance, would otherwise turn "I" into a
                // dotless "ı". When the lookup yields null, the event still gets
                // WebViewResourceType.UNKNOWN, so this branch never falls back to UnknownEvent.
                21 -> EstablishedEventSubscriptions(
                    WebViewResourceType.firstOrNull(payload.lowercase(Locale.ROOT))
                            ?: WebViewResourceType.UNKNOWN)
                22 -> {
                    try {
                        val dto = payload.fromJsonToClass(ComponentLayoutSizeDto::class.java)

                        SetComponentLayoutSize(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode ComponentLayoutSizeDto.")
                        UnknownEvent(payload)
                    }
                }
                // toBooleanStrict accepts exactly "true" or "false", case-sensitive, and throws
                // IllegalArgumentException for anything else, such as "TRUE", "1" or an empty
                // payload. Nothing in this branch, or in codes 24 to 26 and 30, catches that
                // exception, so such input leaves valueOf as an exception instead of becoming
                // UnknownEvent.
                23 -> ShouldEnableSound(payload.toBooleanStrict())
                24 -> ShouldEnableVibration(payload.toBooleanStrict())
                25 -> ShouldEnableFaceId(payload.toBooleanStrict())
                26 -> ShouldEnableTouchId(payload.toBooleanStrict())
                27 -> AcceptLegalAgreement
                28 -> RequestNetworkConnectivityType
                // The URL text is passed through unchanged; this mapping does no parsing of it.
                29 -> OpenExternalBrowser(payload)
                30 -> CanPayResult(payload.toBooleanStrict())
                31 -> RemoveCard(payload)
                32 -> RequestPinChange
                // Unlike codes 23 to 26, code 33 keeps the payload as a String and does not call
                // toBooleanStrict, so this branch cannot throw.
                33 -> ShouldEnableBiometrics(payload)
                34 -> RequestActionAuthorization(payload)
                35 -> UnlockWithBiometrics
                // SetNativeUiTranslationProvider keeps the whole decoded DTO, whereas codes 4 and
                // 38 unpack individual fields and drop the DTO.
                37 -> {
                    try {
                        val dto =
                                payload.fromJsonToClass(NativeUiTranslationProviderDto::class.java)

                        SetNativeUiTranslationProvider(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode NativeUiTranslationProviderDto.")
                        UnknownEvent(payload)
                    }
                }
                38 -> {
                    try {
                        val dto = payload.fromJsonToClass(SetupNewPinDto::class.java)

                        // Both the old and the new PIN come from one JSON body; if decoding
                        // throws, neither value is used and the whole event becomes UnknownEvent.
                        SetNewPin(dto.oldPin, dto.newPin)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode SetupNewPinDto.")
                        UnknownEvent(payload)
                    }
                }
                39 -> {
                    try {
                        val dto = payload.fromJsonToClass(MerchantTokenApprovedDto::class.java)

                        MerchantTokenApproved(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode MerchantTokenApprovedDto.")
                        UnknownEvent(payload)
                    }
                }
                40 -> {
                    try {
                        val dto = payload.fromJsonToClass(MerchantTokenCanceledDto::class.java)

                        MerchantTokenCanceled(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode MerchantTokenCanceledDto.")
                        UnknownEvent(payload)
                    }
                }
                // Codes 41 to 43 have no branch and reach the else; 44 is the next mapped code.
                44 -> RequestLockSdk
                45 -> {
                    try {
                        val dto = payload.fromJsonToClass(TrackingEventDto::class.java)

                        // If dto.eventType is null, fall back to the unknown tracking event type.
                        val orElseDto =
                                if (dto.eventType == null)
                                        dto.copy(eventType = TrackingEventTypesDto
                                                        .UNKNOWN_TRACKING_EVENT_TYPE)
                                else dto

                        // On this path the wrapped DTO always has a non-null eventType, because
                        // copy returns a new instance with the substituted type while the decoded
                        // dto is left as it was.
                        SendTrackingEvent(orElseDto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode TrackingEventDto.")
                        UnknownEvent(payload)
                    }
                }
                46 -> {
                    try {
                        val dto = payload.fromJsonToClass(PermissionRequestDto::class.java)

                        RequestPermission(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode PermissionRequestDto.")
                        UnknownEvent(payload)
                    }
                }
                47 -> {
                    try {
                        val dto = payload.fromJsonToClass(CustomMenuSectionItemDto::class.java)

                        CustomSettingsItemClicked(dto)
                    } catch (e: Exception) {
                        Timber.e("Failed to decode CustomMenuSectionItemDto.")
                        UnknownEvent(payload)
                    }
                }
                48 -> {
                    try {
                        val dto = payload.fromJsonToClass(LocalPushNotificationDto::class.java)

                        SendLocalPushNotification(dto)
                    } catch (e: Exception) {
                        // From here on, decode failures are logged at debug level with Timber.d
                        // instead of Timber.e; the fallback to UnknownEvent is unchanged.
                        Timber.d("Failed to decode SendLocalPushNotification")
                        UnknownEvent(payload)
                    }
                }
                49 -> PinViewDidMount
                50 -> {
                    try {
                        // Codes 50 to 53 all decode the same CustomLayoutComponentDto, so an
                        // identical payload is valid for each; only the code decides which of the
                        // four event types wraps it.
                        val dto = payload.fromJsonToClass(CustomLayoutComponentDto::class.java)

                        MountCustomLayoutComponent(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode CustomLayoutComponent")
                        UnknownEvent(payload)
                    }
                }
                51 -> {
                    try {
                        val dto = payload.fromJsonToClass(CustomLayoutComponentDto::class.java)

                        UnmountCustomLayoutComponent(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode CustomLayoutComponent")
                        UnknownEvent(payload)
                    }
                }
                52 -> {
                    try {
                        val dto = payload.fromJsonToClass(CustomLayoutComponentDto::class.java)

                        ShowCustomLayoutComponent(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode CustomLayoutComponent")
                        UnknownEvent(payload)
                    }
                }
                53 -> {
                    try {
                        val dto = payload.fromJsonToClass(CustomLayoutComponentDto::class.java)

                        HideCustomLayoutComponent(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode CustomLayoutComponent")
                        UnknownEvent(payload)
                    }
                }
                54 -> SdkReload
                55 -> {
                    try {
                        val dto = payload.fromJsonToClass(SetVasFullscreenDto::class.java)

                        // Only the value field of the DTO is kept: a Boolean here, and an Int
                        // height for code 56.
                        SetVasFullscreen(dto.value)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode SetVasFullscreen")
                        UnknownEvent(payload)
                    }
                }
                56 -> {
                    try {
                        val dto = payload.fromJsonToClass(SetVasDragHandlerHeightDto::class.java)

                        SetVasDragHandlerHeight(dto.value)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode SetVasDragHandlerHeight")
                        UnknownEvent(payload)
                    }
                }
                57 -> RequireNewBluecodes
                // Deep link payloads for codes 58 and 59 are stored as raw strings without
                // decoding.
                58 -> SetVasDeepLink(payload)
                59 -> SetSettingsDeepLink(payload)
                60 -> RequestHasOnboardedCard
                61 -> {
                    try {
                        val dto = payload.fromJsonToClass(AuthorisationCanceledDto::class.java)

                        AuthorisationCanceled(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode AuthorisationCanceledDto")
                        UnknownEvent(payload)
                    }
                }
                62 -> {
                    try {
                        val dto = payload.fromJsonToClass(AuthorisationApprovedDto::class.java)

                        AuthorisationApproved(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode AuthorisationApprovedDto")
                        UnknownEvent(payload)
                    }
                }
                63 -> RequestCurrentLocation
                64 -> RequestMerchantSuggestions
                65 -> {
                    try {
                        val dto = payload.fromJsonToClass(TelemetryRequestDto::class.java)

                        SendTelemetryRequest(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode TelemetryRequestDto")
                        UnknownEvent(payload)
                    }
                }
                // Codes 66, 68, 70 and 72 all wrap the payload string unchanged.
                66 -> SetVasMerchant(payload)
                67 -> RequestRemoteMerchantSuggestions
                68 -> SetCurrentContractInfo(payload)
                69 -> SaveCurrentRendererTabId
                70 -> DebugLog(payload)
                71 -> {
                    try {
                        val dto = payload.fromJsonToClass(DatabaseConnectionDto::class.java)

                        SetDatabaseConnectionResult(dto)
                    } catch (e: Exception) {
                        Timber.d("Failed to decode DatabaseConnectionDto")
                        UnknownEvent(payload)
                    }
                }
                72 -> AddTelemetryEvent(payload)
                // Codes 73 to 78 all treat the payload as a card id string and differ only in the
                // event type they produce; an empty payload yields an event with an empty cardId.
                73 -> RequestSetupNfcOnboarding(payload)
                74 -> RequestCancelNfcOnboarding(payload)
                75 -> RequestNfcPayment(payload)
                76 -> RequestCancelNfcPayment(payload)
                77 -> RequestRemoveNfcPayment(payload)
                78 -> RequestNfcCardInfo(payload)
                // This is the only payload-free event built as a new instance on each call instead
                // of a shared object. Handlers must therefore match it with is, because == against
                // another instance compares identity and is false.
                79 -> RequestMerchantSuggestionBanners()
                else -> UnknownEvent(payload)
            }
        }
    }
    /**
     * Every subclass passes its own code as value, and for 0 to 79 the numbers match the branches
     * of valueOf, so value can stand for the event's code. Objects are used where no data travels,
     * so those events are single shared instances that can be compared by identity.
     */
    class ErrorEvent(val payload: String) : BridgeEvent(value = 0)
    /**
     * UnknownEvent is also the fallback for unmapped codes and failed JSON decodes, so its value
     * of 1 does not show which of these cases produced it.
     */
    class UnknownEvent(val payload: String) : BridgeEvent(value = 1)
    class SetDebugState(val payload: String) : BridgeEvent(value = 2)
    object GetDebugState : BridgeEvent(value = 3)
    /**
     * Holds the PIN as a String taken from SetupPinDto, together with the biometrics flag from the
     * same body.
     */
    class SetupPin(val pin: String, val enableBiometrics: Boolean) : BridgeEvent(value = 4)
    class EnterPin(val payload: String) : BridgeEvent(value = 5)
    object RequestOfflineCards : BridgeEvent(value = 6)
    object RequestOnlineCards : BridgeEvent(value = 7)
    class OpenBottomSheet(val payload: OpenBottomSheetDto) : BridgeEvent(value = 8)
    object CloseBottomSheet : BridgeEvent(value = 9)
    object ResetPrivatra : BridgeEvent(value = 10)
    object RequestTutorialData : BridgeEvent(value = 11)
    class ProcessQrCode(val payload: ScannedQRCodeDto) : BridgeEvent(value = 12)
    class PaymentApproved(val payload: PaymentConfirmationDto) : BridgeEvent(value = 13)
    class PaymentCanceled(val payload: PaymentCancelDto) : BridgeEvent(value = 14)
    object RequestSettings : BridgeEvent(value = 15)
    class SaveCurrentCardIndex(val payload: String) : BridgeEvent(value = 16)
    object MountVasWebView : BridgeEvent(value = 17)
    object UnmountVasWebView : BridgeEvent(value = 18)
    object HideVasWebView : BridgeEvent(value = 19)
    object ShowVasWebView : BridgeEvent(value = 20)
    /**
     * valueOf never builds this with a null type; payloads that match nothing get
     * WebViewResourceType.UNKNOWN.
     */
    class EstablishedEventSubscriptions(val resourceType: WebViewResourceType) :
            BridgeEvent(value = 21)
    class SetComponentLayoutSize(val payload: ComponentLayoutSizeDto) :
            BridgeEvent(value = 22)
    /**
     * When built by valueOf, codes 23 to 26 and 30 come from a payload of exactly "true" or
     * "false".
     */
    class ShouldEnableSound(val payload: Boolean) : BridgeEvent(value = 23)
    class ShouldEnableVibration(val payload: Boolean) : BridgeEvent(value = 24)
    class ShouldEnableFaceId(val payload: Boolean) : BridgeEvent(value = 25)
    class ShouldEnableTouchId(val payload: Boolean) : BridgeEvent(value = 26)
    object AcceptLegalAgreement : BridgeEvent(value = 27)
    object RequestNetworkConnectivityType : BridgeEvent(value = 28)
    class OpenExternalBrowser(val externalUrl: String) : BridgeEvent(value = 29)
    class CanPayResult(val payload: Boolean) : BridgeEvent(value = 30)
    class RemoveCard(val cardId: String) : BridgeEvent(value = 31)
    object RequestPinChange : BridgeEvent(value = 32)
    class ShouldEnableBiometrics(val payload: String) : BridgeEvent(value = 33)
    class RequestActionAuthorization(val payload: String) : BridgeEvent(value = 34)
    object UnlockWithBiometrics : BridgeEvent(value = 35)
    class SetNativeUiTranslationProvider(val payload: NativeUiTranslationProviderDto) :
            BridgeEvent(value = 37)
    class SetNewPin(val oldPin: String, val newPin: String) : BridgeEvent(value = 38)
    class MerchantTokenApproved(val payload: MerchantTokenApprovedDto) : BridgeEvent(value = 39)
    class MerchantTokenCanceled(val payload: MerchantTokenCanceledDto) : BridgeEvent(value = 40)
    object RequestLockSdk : BridgeEvent(value = 44)
    class SendTrackingEvent(val payload: TrackingEventDto) : BridgeEvent(value = 45)
    class RequestPermission(val payload: PermissionRequestDto) : BridgeEvent(value = 46)
    class CustomSettingsItemClicked(val payload: CustomMenuSectionItemDto) :
            BridgeEvent(value = 47)
    class SendLocalPushNotification(val payload: LocalPushNotificationDto) :
            BridgeEvent(value = 48)
    object PinViewDidMount : BridgeEvent(value = 49)
    class MountCustomLayoutComponent(val payload: CustomLayoutComponentDto) :
            BridgeEvent(value = 50)
    class UnmountCustomLayoutComponent(val payload: CustomLayoutComponentDto) :
            BridgeEvent(value = 51)
    class ShowCustomLayoutComponent(val payload: CustomLayoutComponentDto) :
            BridgeEvent(value = 52)
    class HideCustomLayoutComponent(val payload: CustomLayoutComponentDto) :
            BridgeEvent(value = 53)
    object SdkReload : BridgeEvent(value = 54)
    class SetVasFullscreen(val payload: Boolean) : BridgeEvent(value = 55)
    /**
     * The height is taken unchanged from SetVasDragHandlerHeightDto.value.
     */
    class SetVasDragHandlerHeight(val height: Int) : BridgeEvent(value = 56)
    object RequireNewBluecodes : BridgeEvent(value = 57)
    class SetVasDeepLink(val payload: String) : BridgeEvent(value = 58)
    class SetSettingsDeepLink(val payload: String) : BridgeEvent(value = 59)
    object RequestHasOnboardedCard : BridgeEvent(value = 60)
    class AuthorisationCanceled(val payload: AuthorisationCanceledDto) : BridgeEvent(value = 61)
    class AuthorisationApproved(val payload: AuthorisationApprovedDto) : BridgeEvent(value = 62)
    object RequestCurrentLocation : BridgeEvent(value = 63)
    object RequestMerchantSuggestions : BridgeEvent(value = 64)
    class SendTelemetryRequest(val payload: TelemetryRequestDto) : BridgeEvent(value = 65)
    class SetVasMerchant(val payload: String) : BridgeEvent(value = 66)
    object RequestRemoteMerchantSuggestions : BridgeEvent(value = 67)
    class SetCurrentContractInfo(val payload: String) : BridgeEvent(value = 68)
    object SaveCurrentRendererTabId : BridgeEvent(value = 69)
    class DebugLog(val payload: String) : BridgeEvent(value = 70)
    class SetDatabaseConnectionResult(val payload: DatabaseConnectionDto) : BridgeEvent(value = 71)
    class AddTelemetryEvent(val payload: String) : BridgeEvent(value = 72)
    /**
     * Each NFC request carries only the card id string taken directly from the payload.
     */
    class RequestSetupNfcOnboarding(val cardId: String) : BridgeEvent(value = 73)
    class RequestCancelNfcOnboarding(val cardId: String) : BridgeEvent(value = 74)
    class RequestNfcPayment(val cardId: String) : BridgeEvent(value = 75)
    class RequestCancelNfcPayment(val cardId: String) : BridgeEvent(value = 76)
    class RequestRemoveNfcPayment(val cardId: String) : BridgeEvent(value = 77)
    class RequestNfcCardInfo(val cardId: String) : BridgeEvent(value = 78)
    class RequestMerchantSuggestionBanners : BridgeEvent(value = 79)
}
