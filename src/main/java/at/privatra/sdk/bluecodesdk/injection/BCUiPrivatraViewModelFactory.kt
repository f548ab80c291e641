/*
 * Builds the privatra view model by resolving each of its five dependencies from the Koin scope it
 * is given; the passed parameters are never read.
 */
package at.privatra.sdk.bluecodesdk.injection

import android.app.Application
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.token.BCTokenManager
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object BCUiPrivatraViewModelFactory {
    fun create(scope: Scope, params: ParametersHolder): BCUiPrivatraViewModel {
        // The coroutine scope is looked up under the "IO" qualifier, so an unqualified
        // CoroutineScope definition would not satisfy it.
        return BCUiPrivatraViewModel(
            application = scope.get<Application>(),
            tokenManager = scope.get<BCTokenManager>(),
            coroutineScope = scope.get<CoroutineScope>(named("IO")),
            uiStateRepository = scope.get<UiStateRepository>(),
            viewStateRepository = scope.get<ViewStateRepository>()
        )
    }
}
