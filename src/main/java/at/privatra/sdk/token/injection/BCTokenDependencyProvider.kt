package at.privatra.sdk.token.injection

import at.privatra.sdk.token.BCTokenManager

// The one token manager of the process; Koin's definition (TokenDefinitions.tokenManager) hands out this same instance.
object BCTokenDependencyProvider {
    val tokenManager: BCTokenManager by lazy { BCTokenManager() }
}
