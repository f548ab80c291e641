/*
 * Connects the app to the privatra UI SDK: it builds the SDK's start-up Bundle, initializes the
 * SDK through InitSDK, places the SDK's fragment into the container with id privatra, and supplies
 * optional header and footer fragments as a BCUiCustomLayoutProvider. The companion flags are
 * process-wide state, so they must be set before the SDK asks for a header or footer, and
 * isProductive must be set before the Bundle is built. Card and registration checks go straight to
 * BCUiSdk.
 */
package rbi.android.app

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext

/**
 * Wrapper class for the privatra SDK functions
 */
class PrivatraWrapper : BCUiCustomLayoutProvider {

    companion object {
        /**
         * Master switch: a header or footer is returned only when this flag and that part's own
         * flag are both true.
         */
        var enableCustomLayoutProvider = false
        var enableCustomHeader = false
        var enableCustomFooter = false
        var customHeaderComponentHeight = 100f

        var isPrivatraInitialized: Boolean = false
        var isProductive: Boolean = false

        @JvmStatic
        fun verifyIsSdkRegistered(): Boolean {
            return BCUiSdk.isSdkRegistered()
        }
        @JvmStatic
        suspend fun verifyOnBoardedCards(): Boolean {
            // Runs hasOnboardedCards on the IO dispatcher, so a suspending caller on the main
            // thread does not block while it works.
            return withContext(Dispatchers.IO) {
                return@withContext BCUiSdk.hasOnboardedCards()
            }
        }
        @JvmStatic
        fun setIsProductive(isProductive: Boolean) {
            this.isProductive = isProductive
        }
        @JvmStatic
        fun verifyOnBoardedCardsFuture(): CompletableFuture<Boolean> {
            // Gives Java callers a CompletableFuture; the coroutine runs in GlobalScope, so it is
            // not cancelled along with any screen or caller.
            return GlobalScope.future {
                return@future verifyOnBoardedCards()
            }
        }
        fun isPrivatraLinked(): Boolean {
            return BCUiSdk.isSdkRegistered()
        }
    }


    /**
     * Function to initialize the privatra SDK
     */
    fun initPrivatra(application: Application) {
        val properties = createPrivatraProps()
        val initSdk = InitSDK.getInstance(application)
        initSdk.initPrivatraSDK(properties)


    }

    fun launchPrivatraFragment(application: Application, manager: FragmentManager): Int {
        val properties = createPrivatraProps()
        val initSdk = InitSDK.getInstance(application)
        // Passes this wrapper, which is a BCUiCustomLayoutProvider, together with the properties;
        // this step comes before the fragment is created.
        initSdk.ensureInitPrivatraSDK(properties, this)
        val fragment = BCUiPrivatraFragment.createInstance()
        // commitAllowingStateLoss does not throw if state was already saved; the transaction is
        // not added to the back stack, so the returned Int is negative, and PrivatraVisible runs
        // only after the commit is scheduled.
        return manager
            .beginTransaction()
            .replace(R.id.privatra, fragment)
            .commitAllowingStateLoss().also {
                InitSDK.PrivatraVisible()
            }
    }

    override fun getCustomHeader(): Fragment? {
        if (enableCustomLayoutProvider && enableCustomHeader) {
            return PrivatraHeader()
        }
        return null
    }

    override fun getCustomFooter(): Fragment? {
        if (enableCustomLayoutProvider && enableCustomFooter) {
            return PrivatraFooter()
        }
        return null
    }

    /**
     * Function to create the properties required for the privatra SDK
     * returned as a bundle
     */
    fun createPrivatraProps(
        sdkHost: String = "BURGER_KING_APP",
        appScheme: String = "burgerking",
        supportedLanguages: String = "DE"
    ): Bundle {
        val bundle = Bundle()
        bundle.putString("sdkHost", sdkHost)
        bundle.putString("appScheme", appScheme)
        // isProductive is read when the bundle is built, so setIsProductive must run before
        // initPrivatra or launchPrivatraFragment to take effect.
        bundle.putBoolean("isProductive", isProductive)
        bundle.putString("supportedLanguages", supportedLanguages)
        return bundle
    }

    /**
     * Resets the privatra SDK
     */
    fun resetPrivatra() {
        BCUiSdk.reset()
    }

    /**
     * Closes the current privatra activity and marks privatra as not visible
     */
    fun closePrivatra() {
        PrivatraActivity.closeCurrentInstance()
        InitSDK.PrivatraNotVisible()
    }

}
