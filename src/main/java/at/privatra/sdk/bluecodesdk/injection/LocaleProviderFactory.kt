/*
 * Creates a LocaleProvider from the first injection parameter, which must be a FragmentActivity or
 * a Fragment. A Fragment is replaced by its hosting activity before the provider is built.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.presentation.viewservices.locale.LocaleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocaleProviderFactory : (Scope, ParametersHolder) -> Any {
    /**
     * requireActivity throws for a Fragment that is not attached. Any other parameter type throws
     * IllegalArgumentException naming its class.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): Any = holder.component1<Any>().let { viewContext ->
        when (viewContext) {
            is FragmentActivity -> viewContext
            is Fragment -> viewContext.requireActivity()
            else -> throw IllegalArgumentException("LocaleProvider not providable for class ${viewContext::class.java}")
        }.let { activity -> LocaleProvider(activity) }
    }
}
