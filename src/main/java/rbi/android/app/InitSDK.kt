package rbi.android.app

import android.app.Application
import android.os.Bundle
import at.privatra.sdk.bluecodesdk.business.BCUiSdkImpl
import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.models.BCUiSdkEnvironment
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider

/**
 * Starts the Privatra SDK once per process from the wrapper's properties and tracks whether its
 * screen is visible.
 */
class InitSDK private constructor(private val application: Application) {

    companion object {
        private var instance: InitSDK? = null
        private var isVisible = false

        /** A deep link given before the SDK exists; it goes into the SDK's config at start. */
        private var pendingUrlScheme: String? = null

        fun getInstance(application: Application): InitSDK =
            instance ?: InitSDK(application).also { instance = it }

        fun isInitialized(): Boolean = BCUiSdk.instance != null

        fun PrivatraVisible() {
            isVisible = true
        }

        fun PrivatraNotVisible() {
            isVisible = false
        }

        fun checkIfVisible(): Boolean = isVisible

        fun setUrlScheme(url: String) {
            BCUiSdk.instance?.setUrlScheme(url) ?: run { pendingUrlScheme = url }
        }
    }

    fun initPrivatraSDK(properties: Bundle) {
        if (isInitialized()) return
        val config = BCUiConfig(
            sdkEnvironment = if (properties.getBoolean("isProductive")) BCUiSdkEnvironment.PRODUCTION else BCUiSdkEnvironment.INTEGRATION,
            sdkHost = properties.getString("sdkHost"),
            appScheme = properties.getString("appScheme").orEmpty(),
            supportedLanguages = properties.getString("supportedLanguages").orEmpty().split(",")
                .mapNotNull { language -> BCUiLanguage.entries.firstOrNull { it.name.equals(language.trim(), ignoreCase = true) } },
        )
        config.urlScheme = pendingUrlScheme
        pendingUrlScheme = null
        SdkKoinContext.start(application)
        BCUiSdk.instance = BCUiSdkImpl.createInstance(application, config, null)
    }

    /** Starts the SDK if needed and registers the provider as its custom layout provider. */
    fun ensureInitPrivatraSDK(properties: Bundle, provider: BCUiCustomLayoutProvider) {
        initPrivatraSDK(properties)
        BCUiSdk.instance?.setCustomLayoutProvider(provider)
    }
}
