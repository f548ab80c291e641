package at.privatra.sdk.bluecodesdk.business

import android.content.Context
import at.privatra.sdk.bluecodesdk.injection.RepositoryModule
import at.privatra.sdk.bluecodesdk.injection.serviceModule
import at.privatra.sdk.token.injection.TokenModuleSetup
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * Holds the SDK's own Koin application, apart from any the host app starts.
 */
object SdkKoinContext {
    private var app: KoinApplication? = null

    /** The SDK's container, whatever the component; throws before [start]. */
    @JvmStatic
    fun koin(component: KoinComponent): Koin = checkNotNull(app) { "Privatra SDK is not started." }.koin

    /** Starts the SDK's container once, with the application context. */
    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        if (app != null) return
        app = koinApplication {
            androidContext(context.applicationContext)
            modules(module { RepositoryModule(this); TokenModuleSetup.instance(this) }, serviceModule)
        }
    }
}
