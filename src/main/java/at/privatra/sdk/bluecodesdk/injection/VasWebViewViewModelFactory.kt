/*
 * Assembles the VAS web view view model from the application, repositories, device, review and
 * network services, the bridge event handler and the token wrapper, all taken from the Koin scope,
 * plus one freemium flag supplied by the caller.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.app.Application
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewViewModel
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VasWebViewViewModelFactory {
    /**
     * The caller must pass a Boolean parameter; it is picked out by its type rather than by
     * position and becomes isFreemium.
     */
    fun create(scope: Scope, params: ParametersHolder): VasWebViewViewModel {
        // DeviceService and ReviewService are fetched by interface, matching their bound
        // singletons, while AppNetworkObserver is fetched by class because it is registered
        // without an interface.
        return VasWebViewViewModel(
            application = scope.get<Application>(),
            settingsRepository = scope.get<SettingsRepository>(),
            uiStateRepository = scope.get<UiStateRepository>(),
            providerRepository = scope.get<ProviderRepository>(),
            deviceService = scope.get<DeviceService>(),
            bridgeEventHandler = scope.get<BridgeEventHandler>(),
            bcWrapper = scope.get<BCWrapper>(),
            reviewService = scope.get<ReviewService>(),
            appNetworkObserver = scope.get<AppNetworkObserver>(),
            isFreemium = params.get<Boolean>(),
            notificationRepository = scope.get<NotificationRepository>()
        )
    }
}
