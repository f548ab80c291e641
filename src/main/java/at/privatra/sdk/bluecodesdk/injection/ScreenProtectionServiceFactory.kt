/*
 * Creates a ScreenProtectionService bound to a FragmentActivity and the SettingsRepository. The
 * first injection parameter may be that activity or a Fragment, whose hosting activity is then
 * used.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.secure.ScreenProtectionService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ScreenProtectionServiceFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Both branches fetch the repository and build a pair, which is destructured in one place. A
     * detached Fragment makes requireActivity throw, and other types throw
     * IllegalArgumentException.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): Any = holder.component1<Any>().let { viewContext ->
        when (viewContext) {
            is FragmentActivity -> viewContext to scope.get<SettingsRepository>()
            is Fragment -> viewContext.requireActivity() to scope.get<SettingsRepository>()
            else -> throw IllegalArgumentException("ScreenProtectionService not providable for class ${viewContext::class.java}")
        }.let { (activity, repo) -> ScreenProtectionService(activity, repo) }
    }
}
