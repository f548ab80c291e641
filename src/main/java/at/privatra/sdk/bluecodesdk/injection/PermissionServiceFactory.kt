/*
 * Builds the permission service from an optional Fragment given as the first parameter, plus the
 * user and settings repositories resolved from the scope.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PermissionServiceFactory {
    fun create(scope: Scope, params: ParametersHolder): PermissionServiceImpl {
        // Unlike in the message service factory, a first parameter that is not a Fragment becomes
        // null here rather than an error, so the service can exist without a fragment.
        return PermissionServiceImpl(
            fragment = params.elementAt<Any>(0, Any::class) as? Fragment,
            userRepository = scope.get<UserRepository>(),
            settingsRepository = scope.get<SettingsRepository>()
        )
    }
}
