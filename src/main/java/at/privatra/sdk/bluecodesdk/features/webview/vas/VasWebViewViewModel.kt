/*
 * Declares the view model for the VAS web view. Its constructor takes the settings, UI state and
 * provider repositories, the device, review and network services, the bridge event handler, the
 * token wrapper, the notification repository and a freemium flag. The class has no body, so it
 * holds only these dependencies together with the application.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler

/**
 * isFreemium is a plain value rather than a service, so it is fixed for each instance when the
 * view model is built.
 */
class VasWebViewViewModel(
    application: Application,
    private val settingsRepository: SettingsRepository,
    private val uiStateRepository: UiStateRepository,
    private val providerRepository: ProviderRepository,
    private val deviceService: DeviceService,
    private val bridgeEventHandler: BridgeEventHandler,
    private val bcWrapper: BCWrapper,
    private val reviewService: ReviewService,
    private val appNetworkObserver: AppNetworkObserver,
    private val isFreemium: Boolean,
    private val notificationRepository: NotificationRepository,
) : AndroidViewModel(application)
