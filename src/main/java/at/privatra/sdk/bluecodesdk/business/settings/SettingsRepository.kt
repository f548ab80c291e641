package at.privatra.sdk.bluecodesdk.business.settings

import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage

/**
 * The host's config and the SDK's session settings. The clear methods null a config value once it
 * has been delivered, so it goes only once.
 */
interface SettingsRepository {
    var config: BCUiConfig
    var devDebugUrl: String?
    var settingsDeepLink: String?
    var allowResumeOnboarding: Boolean
    var allowResumeMiniApp: Boolean
    val currentLanguage: BCUiLanguage
    fun clearUrlScheme()
    fun clearMerchantSuggestionScheme()
    fun clearRemotePushNotification()
}

class SettingsRepositoryImpl : SettingsRepository {
    override lateinit var config: BCUiConfig
    override var devDebugUrl: String? = null
    override var settingsDeepLink: String? = null
    override var allowResumeOnboarding = false
    override var allowResumeMiniApp = false

    /** The first supported language, German when none is given. */
    override val currentLanguage: BCUiLanguage
        get() = config.supportedLanguages.firstOrNull() ?: BCUiLanguage.DE

    override fun clearUrlScheme() {
        config.urlScheme = null
    }

    override fun clearMerchantSuggestionScheme() {
        config.merchantSuggestionSchemeJSON = null
    }

    override fun clearRemotePushNotification() {
        config.remotePushNotification = null
    }
}
