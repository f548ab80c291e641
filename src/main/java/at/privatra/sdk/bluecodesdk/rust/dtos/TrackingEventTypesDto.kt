/*
 * Lists the tracking event kinds as enum constants, and each one carries its wire string twice.
 * One copy sits in @SerializedName, which Gson reads and writes. The other is the serializedName
 * property, for code that builds strings or maps itself. The two copies must stay equal, since
 * nothing here checks them against each other.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * serializedName is a plain constructor value, so renaming a constant leaves the wire string
 * unchanged. Editing only this value or only the annotation makes the Gson output and
 * serializedName disagree.
 */
enum class TrackingEventTypesDto(val serializedName: String) {
    /**
     * Wire strings are lowerCamelCase, some with an on prefix and some without, so they cannot be
     * derived by converting the constant names.
     */
    @SerializedName("walletGenerated")
    WALLET_GENERATED("walletGenerated"),

    @SerializedName("onboardingStarted")
    ONBOARDING_STARTED("onboardingStarted"),

    @SerializedName("onboardingCompleted")
    ONBOARDING_COMPLETED("onboardingCompleted"),

    @SerializedName("onHasOnboardedCards")
    ON_HAS_ONBOARDED_CARDS("onHasOnboardedCards"),

    @SerializedName("onUnlockSuccessful")
    ON_UNLOCK_SUCCESSFUL("onUnlockSuccessful"),

    @SerializedName("onUnlockFailed")
    ON_UNLOCK_FAILED("onUnlockFailed"),

    @SerializedName("onRequireAuthentication")
    ON_REQUIRE_AUTHENTICATION("onRequireAuthentication"),

    @SerializedName("isLoading")
    IS_LOADING("isLoading"),

    @SerializedName("didFinishLoading")
    DID_FINISH_LOADING("didFinishLoading"),

    /**
     * The constant name treats QRCODE as one word, while the wire string is qrCodeScanned.
     */
    @SerializedName("qrCodeScanned")
    QRCODE_SCANNED("qrCodeScanned"),

    @SerializedName("confirmPayment")
    CONFIRM_PAYMENT("confirmPayment"),

    @SerializedName("confirmMerchantTokenRequest")
    CONFIRM_MERCHANT_TOKEN_REQUEST("confirmMerchantTokenRequest"),

    @SerializedName("merchantTokenStateUpdated")
    MERCHANT_TOKEN_STATE_UPDATED("merchantTokenStateUpdated"),

    @SerializedName("paymentSuccessful")
    PAYMENT_SUCCESSFUL("paymentSuccessful"),

    @SerializedName("paymentFailed")
    PAYMENT_FAILED("paymentFailed"),

    @SerializedName("onLastCardDeleted")
    ON_LAST_CARD_DELETED("onLastCardDeleted"),

    @SerializedName("onSdkReset")
    ON_SDK_RESET("onSdkReset"),

    /**
     * Will and Did pairs such as these are separate constants, so each side of a pair is tracked
     * as its own event.
     */
    @SerializedName("onSettingsWillClose")
    ON_SETTINGS_WILL_CLOSE("onSettingsWillClose"),

    @SerializedName("onSettingsDidClose")
    ON_SETTINGS_DID_CLOSE("onSettingsDidClose"),

    @SerializedName("onCantPay")
    ON_CANT_PAY("onCantPay"),

    @SerializedName("onWalletGenerationFailed")
    ON_WALLET_GENERATION_FAILED("onWalletGenerationFailed"),

    @SerializedName("onWelcomeViewContinue")
    ON_WELCOME_VIEW_CONTINUE("onWelcomeViewContinue"),

    @SerializedName("onLegalViewAccepted")
    ON_LEGAL_VIEW_ACCEPTED("onLegalViewAccepted"),

    @SerializedName("onSettingsWillOpen")
    ON_SETTINGS_WILL_OPEN("onSettingsWillOpen"),

    @SerializedName("onSettingsDidOpen")
    ON_SETTINGS_DID_OPEN("onSettingsDidOpen"),

    @SerializedName("onMountCustomLayoutComponents")
    ON_MOUNT_CUSTOM_LAYOUT_COMPONENTS("onMountCustomLayoutComponents"),

    @SerializedName("onUnmountCustomLayoutComponents")
    ON_UNMOUNT_CUSTOM_LAYOUT_COMPONENTS("onUnmountCustomLayoutComponents"),

    @SerializedName("onShowCustomLayoutComponents")
    ON_SHOW_CUSTOM_LAYOUT_COMPONENTS("onShowCustomLayoutComponents"),

    @SerializedName("onHideCustomLayoutComponents")
    ON_HIDE_CUSTOM_LAYOUT_COMPONENTS("onHideCustomLayoutComponents"),

    @SerializedName("onNetworkConnectionIsOffline")
    ON_NETWORK_CONNECTION_IS_OFFLINE("onNetworkConnectionIsOffline"),

    @SerializedName("onNetworkConnectionIsOnline")
    ON_NETWORK_CONNECTION_IS_ONLINE("onNetworkConnectionIsOnline"),

    @SerializedName("onOnboardingWillClose")
    ON_ONBOARDING_WILL_CLOSE("onOnboardingWillClose"),

    @SerializedName("onOnboardingDidClose")
    ON_ONBOARDING_DID_CLOSE("onOnboardingDidClose"),

    @SerializedName("onPrivatraExpired")
    ON_PRIVATRA_EXPIRED("onPrivatraExpired"),

    /**
     * These four constants carry an ON_ prefix that their wire strings lack. Earlier on-prefixed
     * entries keep the prefix in their strings.
     */
    @SerializedName("authorisationSuccessful")
    ON_AUTHORISATION_SUCCESSFUL("authorisationSuccessful"),

    @SerializedName("authorisationCanceledByUser")
    ON_AUTHORISATION_CANCELED_BY_USER("authorisationCanceledByUser"),

    @SerializedName("authorisationFailed")
    ON_AUTHORISATION_FAILED("authorisationFailed"),

    @SerializedName("authorisationConfirmedByUser")
    ON_AUTHORISATION_CONFIRMED_BY_USER("authorisationConfirmedByUser"),

    @SerializedName("onWaitingForUserConfirmation")
    ON_WAITING_FOR_USER_CONFIRMATION("onWaitingForUserConfirmation"),

    /**
     * Gson picks this constant only when the input string is exactly unknownTrackingEventType. It
     * is not applied automatically to strings that match no constant.
     */
    @SerializedName("unknownTrackingEventType")
    UNKNOWN_TRACKING_EVENT_TYPE("unknownTrackingEventType")
}
