/*
 * Creates a ScreenBrightnessService from the first injection parameter, which must be a Fragment,
 * together with the SettingsRepository from the resolving scope.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness.ScreenBrightnessService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ScreenBrightnessServiceFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The cast is evaluated first, so a non-Fragment parameter throws IllegalArgumentException
     * without querying the scope.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): Any =
        ScreenBrightnessService(
            holder.component1<Any>().let { viewContext ->
                viewContext as? Fragment
                    ?: throw IllegalArgumentException("ScreenBrightnessService not providable for class ${viewContext::class.java}")
            },
            scope.get<SettingsRepository>(),
        )
}
