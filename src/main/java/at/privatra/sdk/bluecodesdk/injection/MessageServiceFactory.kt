/*
 * Builds a message service bound to the Fragment passed as the first injection parameter.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageServiceFactory {
    fun create(scope: Scope, params: ParametersHolder): MessageServiceImpl {
        val fragment = params.elementAt<Any>(0, Any::class)
        // Any other first parameter, such as an Activity, ends in an IllegalArgumentException
        // naming its class, and no service is built.
        return when (fragment) {
            is Fragment -> MessageServiceImpl(fragment)
            else -> throw IllegalArgumentException("MessageService not providable for class ${fragment.javaClass}")
        }
    }
}
