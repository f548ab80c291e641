/*
 * A Koin definition that hands out the process-wide token manager from BCTokenDependencyProvider
 * instead of building a new one.
 */
package at.privatra.sdk.token.injection

import at.privatra.sdk.token.BCTokenManager
import org.koin.core.definition.Definition

internal object TokenDefinitions {
    val tokenManager: Definition<BCTokenManager> = { BCTokenDependencyProvider.tokenManager }
}
