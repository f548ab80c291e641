package at.privatra.sdk.bluecodesdk.public_.provider

import android.location.Location
import at.privatra.sdk.bluecodesdk.business.models.BCUiError

/** The host app's NFC wallet; each call reports its outcome through one of the two callbacks. */
interface BCUiCustomNfcProvider {
    fun startOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit)
    fun cancelOnboarding(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit)
    fun startPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit)
    fun cancelPayment(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit)
    fun removeOnboardedContract(cardId: String, onSuccess: () -> Unit, onFailure: () -> Unit)
}

/** Marks the host app's own onboarding; the SDK only keeps it. */
interface BCUiCustomOnboardingProvider

/** Marks the host app's own settings; the SDK only keeps it. */
interface BCUiSettingsProvider

interface BCUiLoadingViewProvider {
    val loadingImageUrl: String?
}

interface BCUiLocationProvider {
    fun getLocation(onSuccess: (Location) -> Unit, onError: (BCUiError) -> Unit, highAccuracy: Boolean)
}
