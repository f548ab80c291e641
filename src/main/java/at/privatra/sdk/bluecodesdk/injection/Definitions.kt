/*
 * Contains factory functions for the SDK's Koin definitions and a cast helper for view-service
 * factories. The Scope extensions resolve their unnamed arguments by type with get(), so each
 * required type must be registered in the same container. Each call of
 * bridgeEventHandlerDefinition also starts a lifecycle handler as a side effect.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.content.Context
import android.content.SharedPreferences
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.EstablishedWebViewEventSubscriptionsHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LayoutHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LifecycleHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LocationHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.MerchantSuggestionHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.MerchantTokenHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.NfcHandler
import at.privatra.sdk.bluecodesdk.rust.eventhandler.SdkStateHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * MODE_PRIVATE makes the file readable only by this app. The user settings are stored under this
 * file name, so changing the name leaves earlier values behind.
 */
internal fun sharedPreferencesDefinition(context: Context): SharedPreferences =
    context.getSharedPreferences("at.privatra.sdk.bluecodesdk", Context.MODE_PRIVATE)

internal fun rendererRepositoryDefinition() = RendererRepository()

internal fun uiStateRepositoryDefinition() = UiStateRepository()

internal fun viewStateRepositoryDefinition() = ViewStateRepository()

internal fun Scope.bcWrapperDefinition(context: Context) = BCWrapper(context, get(), get())

/**
 * SupervisorJob keeps one failing child from cancelling its siblings or the whole scope.
 */
internal fun ioScopeDefinition() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Uses the same supervisor setup as the IO scope, but runs its work on the main thread.
 */
internal fun mainScopeDefinition() = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/**
 * The bridge's event handler with every handler in the order they are offered an event. It also
 * starts the lifecycle handler, which follows the app's foreground changes for the main bridge.
 */
internal fun Scope.bridgeEventHandlerDefinition(context: Context): BridgeEventHandler {
    // Resolved by name because the main and IO scopes share the CoroutineScope type.
    val mainScope = get<CoroutineScope>(named("Main"))
    val handler = BridgeEventHandler(
        listOf(
            LayoutHandler(get()),
            LocationHandler(get(), mainScope),
            MerchantSuggestionHandler(context, get()),
            NfcHandler(get(), get()),
            EstablishedWebViewEventSubscriptionsHandler(get(), get(), get(), get(), get(), context, mainScope),
            MerchantTokenHandler(get()),
            SdkStateHandler(get(), get(), get(), get(), get()),
        ),
        get(),
    )
    // The foreground flow has no replay, so a change emitted before the lifecycle handler collects
    // is not seen by it.
    LifecycleHandler(get(), mainScope, get(), get(), get(), handler).start(get<AppLifecycleObserver>().foreground)
    return handler
}

/** Builds a view service with one of the factories of this package, as the type asked for. */
@Suppress("UNCHECKED_CAST")
internal fun <T> ((Scope, ParametersHolder) -> Any).create(scope: Scope, params: ParametersHolder): T = invoke(scope, params) as T
