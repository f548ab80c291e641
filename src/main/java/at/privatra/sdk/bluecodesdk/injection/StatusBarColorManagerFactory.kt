/*
 * Creates a StatusBarColorManager for the activity behind the first injection parameter, either a
 * FragmentActivity itself or a Fragment's host, plus the SettingsRepository from the resolving
 * scope.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar.StatusBarColorManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StatusBarColorManagerFactory : (Scope, ParametersHolder) -> Any {
    /**
     * For a Fragment, requireActivity runs before the repository lookup and throws if the fragment
     * is not attached. Any other type throws IllegalArgumentException.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): Any = holder.component1<Any>().let { viewContext ->
        when (viewContext) {
            is FragmentActivity -> viewContext to scope.get<SettingsRepository>()
            is Fragment -> viewContext.requireActivity() to scope.get<SettingsRepository>()
            else -> throw IllegalArgumentException("StatusBarManager not providable for class ${viewContext::class.java}")
        }.let { (activity, repo) -> StatusBarColorManager(activity, repo) }
    }
}
