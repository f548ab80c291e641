package at.privatra.sdk.token.injection

import at.privatra.sdk.token.BCTokenManager
import org.koin.core.module.Module

internal class TokenModuleSetup private constructor() : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Registers the token manager as a singleton in the root scope
        module.single<BCTokenManager>(definition = TokenDefinitions.tokenManager)
    }

    companion object {
        /**
         * The setup holds no state, so this one shared instance can be applied to any number of
         * modules.
         */
        val instance: (Module) -> Unit = TokenModuleSetup()
    }
}
