package at.privatra.sdk.bluecodesdk.injection

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import org.koin.core.component.get

/** Static access to the SDK's singletons for code that Koin does not build. */
object DependencyProvider : KoinComponent {
    @get:JvmName("bridgeEventHandler")
    val bridgeEventHandler: BridgeEventHandler
        get() = get()

    fun getBridgeEventHandler(): BridgeEventHandler = bridgeEventHandler

    val settingsRepository: SettingsRepository
        get() = get()
}
