/*
 * Creates a ViewLifecycleObserver from the ViewStateRepository in the resolving scope. Unlike the
 * other factories, it ignores the injection parameters, so no view type is checked.
 */
package at.privatra.sdk.bluecodesdk.injection

import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ViewLifecycleObserverFactory : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, holder: ParametersHolder): Any =
        ViewLifecycleObserver(
            scope.get<ViewStateRepository>(),
        )
}
