/*
 * Registers the view services in one Koin module. Services tied to a screen are factories, so each
 * lookup builds a new instance, mostly through factory objects that read the caller's parameters.
 * Location, notification, device and review services and the two app observers are singletons
 * shared by every consumer.
 */
package at.privatra.sdk.bluecodesdk.injection

import at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness.ScreenBrightnessService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.locale.LocaleProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.notification.NotificationServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewServiceImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.secure.ScreenProtectionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar.StatusBarColorManager
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

internal val serviceModule = module {
    // Each lambda hands its scope and the caller's parameters on, so callers must pass what that
    // factory reads, such as the fragment for messages.
    factory<NavigationService> { NavigationServiceFactory.create(this, it) }
    factory<StatusBarColorManager> { StatusBarColorManagerFactory.create(this, it) }
    factory<ScreenProtectionService> { ScreenProtectionServiceFactory.create(this, it) }
    factory<LocaleProvider> { LocaleProviderFactory.create(this, it) }
    factory<ViewLifecycleObserver> { ViewLifecycleObserverFactory.create(this, it) }
    factory<MessageService> { MessageServiceFactory.create(this, it) }
    factory<PermissionService> { PermissionServiceFactory.create(this, it) }
    // As a single, it is built on the first lookup only, and parameters passed on later lookups go
    // unused.
    single<LocationService> { LocationServiceFactory.create(this, it) }
    // singleOf resolves constructor arguments from the container; bind also exposes the instance
    // under its interface.
    singleOf(::NotificationServiceImpl) bind NotificationService::class
    singleOf(::DeviceServiceImpl) bind DeviceService::class
    singleOf(::ReviewServiceImpl) bind ReviewService::class
    // Without bind, these two are found only by their own class.
    singleOf(::AppLifecycleObserver)
    singleOf(::AppNetworkObserver)
    factory<ScreenBrightnessService> { ScreenBrightnessServiceFactory.create(this, it) }
}
