/*
 * Creates the location service from the Android context and the "IO"-qualified coroutine scope,
 * ignoring the passed parameters.
 */
package at.privatra.sdk.bluecodesdk.injection

import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationServiceImpl
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object LocationServiceFactory {
    fun create(scope: Scope, params: ParametersHolder): LocationServiceImpl {
        // androidContext must have been declared when Koin was started, since the context is read
        // from it.
        return LocationServiceImpl(
            context = scope.androidContext(),
            coroutineScope = scope.get<CoroutineScope>(named("IO")))
    }
}
