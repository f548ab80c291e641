package at.privatra.sdk.token.injection

import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.token.BCTokenManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the BCTokenManager from the component's own scope, or from the SDK's Koin otherwise
class BCTokenManagerLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> BCTokenManager {
    /**
     * Scoped components resolve from their own scope so scoped definitions are found; any other
     * component falls back to the container returned by SdkKoinContext.koin(component).
     */
    override fun invoke(): BCTokenManager = if (component is KoinScopeComponent) {
        component.scope.get(BCTokenManager::class, qualifier, parameters)
    } else {
        SdkKoinContext.koin(component).get(BCTokenManager::class, qualifier, parameters)
    }
}
