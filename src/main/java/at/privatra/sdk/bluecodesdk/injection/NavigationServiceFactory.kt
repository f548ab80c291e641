/*
 * Creates a NavigationServiceImpl from the first injection parameter, which must be a Fragment. It
 * is paired with the BottomSheetRepository resolved from the calling Koin scope.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NavigationServiceFactory : (Scope, ParametersHolder) -> Any {
    /**
     * An activity is rejected here, unlike in the activity-based factories. Arguments are
     * evaluated left to right, so a non-Fragment parameter throws IllegalArgumentException before
     * the repository is looked up.
     */
    override fun invoke(scope: Scope, holder: ParametersHolder): Any =
        NavigationServiceImpl(
            holder.component1<Any>().let { viewContext ->
                viewContext as? Fragment
                    ?: throw IllegalArgumentException("NavigationService not providable for class ${viewContext::class.java}")
            },
            scope.get<BottomSheetRepository>(),
        )
}
