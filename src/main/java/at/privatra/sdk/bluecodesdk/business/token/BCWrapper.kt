/*
 * Wraps the callback-based token manager in suspend functions and DTOs for the bridge handlers.
 * The state and config properties are getters that are evaluated on every access, so they reflect
 * later config or token changes. Backend calls go through awaitCallback. loadLegalConfig and
 * requestMerchantSuggestions also wrap that call in tryOrNull to turn a failure into null; the
 * other suspend calls have no such wrapper here.
 */
package at.privatra.sdk.bluecodesdk.business.token

import android.content.Context
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.rust.dtos.LegalConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantSuggestionDto
import at.privatra.sdk.bluecodesdk.rust.dtos.SdkHostConfigDto
import at.privatra.sdk.bluecodesdk.rust.dtos.WelcomeConfigDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToArray
import at.privatra.sdk.bluecodesdk.rust.models.SdkState
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager

/**
 * The SDK's face over the token manager and its backend, in the shapes the bridge handlers use.
 */
class BCWrapper(
    private val context: Context,
    private val tokenManager: BCTokenManager,
    private val settingsRepository: SettingsRepository,
) {
    /**
     * Falls back to an empty string when the config has no SDK host. It is read on every request,
     * so a config change applies to the next call.
     */
    private val host get() = settingsRepository.config.sdkHost ?: ""

    val isExtendedTextProviderEnabled get() = settingsRepository.config.isExtendedTextProviderEnabled

    val isUnlocked get() = tokenManager.isUnlocked

    /**
     * Any token state other than SDK_REGISTERED maps to NEW.
     */
    val sdkState get() = if (tokenManager.getState() == BCSdkState.SDK_REGISTERED) SdkState.REGISTERED else SdkState.NEW

    val sdkHostConfig
        get() = settingsRepository.config.let {
            // Builds a new DTO on every read. The environment is sent by its enum name, and the
            // language comes from SettingsRepository.currentLanguage.
            SdkHostConfigDto(it.sdkHost, it.appScheme, it.sdkEnvironment.name, context.packageName, settingsRepository.currentLanguage.name)
        }

    /** The welcome view is shown until a wallet is registered. */
    val welcomeConfig get() = WelcomeConfigDto(showWelcome = sdkState != SdkState.REGISTERED)

    val storedLegal get() = tokenManager.storedLegal?.toDto()

    /** A fresh legal config, or null when it could not be loaded. */
    suspend fun loadLegalConfig(): LegalConfigDto? = tryOrNull { awaitCallback<BCLegal> { tokenManager.syncLegal(it) } }?.toDto()

    /** Null when the backend can't be asked, so that callers fall back to their cache. */
    suspend fun requestMerchantSuggestions(): List<MerchantSuggestionDto>? = tryOrNull {
        // The JSON parse runs inside the same tryOrNull block as the request.
        fromJsonToArray(awaitCallback { tokenManager.requestMerchantSuggestions(host, it) }, MerchantSuggestionDto::class.java)
    }

    internal suspend fun requestMerchantSuggestionBanners() = awaitCallback { tokenManager.requestMerchantSuggestionBanners(host, it) }

    suspend fun approveMerchantToken(token: String) = awaitCallback<Unit> { tokenManager.approveMerchantToken(token, it) }

    suspend fun cancelMerchantToken(token: String) = awaitCallback<Unit> { tokenManager.cancelMerchantToken(token, it) }

    suspend fun requestNfcOnboarding(cardId: String) = awaitCallback { tokenManager.requestNfcOnboarding(cardId, it) }

    /**
     * Fetches the whole online card list and returns the first card whose id matches. The result
     * is null when no card matches or the list is empty.
     */
    internal suspend fun findOnlineCard(cardId: String) =
        awaitCallback { tokenManager.requestOnlineCards(host, it) }.firstOrNull { it.cardId == cardId }

    fun lock() = tokenManager.lock()

    /**
     * This mapping always leaves the third LegalConfigDto value null.
     */
    private fun BCLegal.toDto() = LegalConfigDto(version, dataPrivacyUrl, null)
}
