package at.privatra.sdk.token.injection

import at.privatra.sdk.token.BCTokenManager
import org.koin.core.definition.Definition

internal object a_2 {
    val a: Definition<BCTokenManager> = { BCTokenDependencyProvider.tokenManager }
}
