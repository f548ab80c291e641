/*
 * Registers the SDK's shared singletons into a given Koin module: preferences, repositories, the
 * BCWrapper, the bridge event handler, PIN and lock use cases, and two coroutine scopes. Each
 * entry is created at most once per Koin container. Entries declared with singleOf get their
 * constructor arguments from that same container, so every constructor dependency must be
 * resolvable there.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.content.SharedPreferences
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.token.WebRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepositoryImpl
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.LockUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind

internal object RepositoryModule : (Module) -> Unit {
    /**
     * Registration order does not fix creation order, because singles are built when first
     * requested. A missing binding therefore only shows up as an exception at that first request.
     */
    override fun invoke(module: Module) {
        // androidContext() throws unless Koin was started with an Android context. This entry and
        // the BCWrapper and bridge-handler entries all depend on that setup.
        module.single<SharedPreferences> { sharedPreferencesDefinition(androidContext()) }
        // bind also exposes the implementation under its interface, so a request for
        // ProviderRepository returns the same single instance.
        module.singleOf(::ProviderRepositoryImpl) bind ProviderRepository::class
        module.singleOf(::SettingsRepositoryImpl) bind SettingsRepository::class
        module.single<RendererRepository> { rendererRepositoryDefinition() }
        module.single<UiStateRepository> { uiStateRepositoryDefinition() }
        module.singleOf(::UserRepositoryImpl) bind UserRepository::class
        module.singleOf(::WebRepositoryImpl) bind WebRepository::class
        module.singleOf(::NotificationRepositoryImpl) bind NotificationRepository::class
        module.single<BCWrapper> { bcWrapperDefinition(androidContext()) }
        module.single<BridgeEventHandler> { bridgeEventHandlerDefinition(androidContext()) }
        // The use cases are registered under their concrete classes only, with no interface
        // binding.
        module.singleOf(::SetupPinUseCase)
        module.singleOf(::EnterPinUseCase)
        module.singleOf(::LockUseCase)
        // Both scopes share the CoroutineScope type, so only the names keep them apart. Consumers
        // must ask for "IO" or "Main", because an unqualified request matches neither.
        module.single<CoroutineScope>(named("IO")) { ioScopeDefinition() }
        module.single<CoroutineScope>(named("Main")) { mainScopeDefinition() }
        module.singleOf(::BottomSheetRepositoryImpl) bind BottomSheetRepository::class
        module.single<ViewStateRepository> { viewStateRepositoryDefinition() }
    }
}
