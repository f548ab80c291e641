/*
 * Runs PIN setup, unlock and lock against the token manager. After each, it reports the resulting
 * unlocked state to the given bridge when one is passed. A null bridge lets callers without a web
 * view use them.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases

import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.utils.coroutines.awaitCallback
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import at.privatra.sdk.token.BCTokenManager

/** Registers the wallet with the new PIN; the SDK is then registered and unlocked. */
class SetupPinUseCase(private val tokenManager: BCTokenManager, private val userRepository: UserRepository) {
    suspend operator fun invoke(bridge: NativeJsBridge?, pinCode: String, enableBiometrics: Boolean): Boolean {
        // Any exception from register or from its callback counts as failure and is swallowed;
        // biometrics are stored only on success.
        val registered = tryOrNull { awaitCallback<String> { tokenManager.register(pinCode, it) } } != null
        if (registered) userRepository.useBiometrics = enableBiometrics
        // This sends tokenManager.isUnlocked rather than registered, so the web side sees the
        // actual state even after a failed registration.
        bridge?.let { NativeJsBridge.setSdkUnlocked(it.bridge, tokenManager.isUnlocked) }
        return registered
    }
}

/** Unlocks with the PIN; a wrong PIN leaves the SDK locked. */
class EnterPinUseCase(private val tokenManager: BCTokenManager) {
    operator fun invoke(bridge: NativeJsBridge?, pinCode: String): Boolean {
        val unlocked = tokenManager.unlock(pinCode)
        bridge?.let { NativeJsBridge.setSdkUnlocked(it.bridge, unlocked) }
        return unlocked
    }
}

class LockUseCase(private val tokenManager: BCTokenManager) {
    /**
     * Always returns true; the outcome of lock is not checked.
     */
    fun invoke(bridge: NativeJsBridge?): Boolean {
        tokenManager.lock()
        bridge?.let { NativeJsBridge.setSdkUnlocked(it.bridge, false) }
        return true
    }
}
