/*
 * Checks the SDK's Koin wiring under Robolectric. The field initializers run in order for each
 * test. They reset the process, initialize the shared token manager, start the SDK's Koin context
 * and keep its root scope. One test resolves every registered definition and the factories that
 * take a view context with valid inputs, then compares container instances with the static
 * providers. The other test checks that each factory rejects an unusable view context with a
 * specific exception type and message.
 */
package at.privatra.sdk.bluecodesdk.injection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rbi.android.app.AppHarness

@OptIn(KoinInternalApi::class)
@RunWith(RobolectricTestRunner::class)
class SdkWiringTest {
    /**
     * setup() takes the activity through create, start and resume, so the fragment added next has
     * a running host.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment synchronously, so it is already added when definitions
     * receive it as a parameter.
     */
    private val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
    /**
     * The order is needed. The token manager is initialized before the Koin context starts, and
     * everyDefinitionResolves then expects Koin to return that same token manager instance.
     */
    private val koin = RuntimeEnvironment.getApplication().let { app ->
        AppHarness.resetProcess()
        BCTokenDependencyProvider.tokenManager.init(app, BCTokenManager.Environment.PRODUCTION, object : BCTokenManager.BCInitializeSdkCallback {}, null)
        SdkKoinContext.start(app)
        SdkKoinContext.koin(DependencyProvider)
    }
    private val root = koin.scopeRegistry.rootScope

    @Test
    fun everyDefinitionResolves() {
        // distinct() drops instance factories registered under more than one key, so each bean
        // definition is resolved once. The fragment is offered as the parameter to every
        // definition.
        koin.instanceRegistry.instances.values.distinct().map { it.beanDefinition }
            .forEach { koin.get<Any>(it.primaryType, it.qualifier) { parametersOf(fragment) } }
        // These three factories get the activity rather than the fragment.
        // factoriesRefuseWrongViewContexts shows that they throw IllegalStateException for a
        // detached Fragment.
        listOf(StatusBarColorManagerFactory, ScreenProtectionServiceFactory, LocaleProviderFactory).forEach { it(root, parametersOf(activity)) }
        assertSame(BCTokenDependencyProvider.tokenManager, koin.get<BCTokenManager>())
        assertSame(koin.get<BridgeEventHandler>(), DependencyProvider.bridgeEventHandler)
        // The IO and Main qualifiers must yield two different scope instances.
        assertNotSame(koin.get<CoroutineScope>(named("IO")), koin.get<CoroutineScope>(named("Main")))
        // The two view-model factories take no parameters and a single Boolean, respectively.
        BCUiPrivatraViewModelFactory.create(root, parametersOf())
        VasWebViewViewModelFactory.create(root, parametersOf(false))
    }

    @Test
    fun factoriesRefuseWrongViewContexts() {
        // A String is not a view context, so every factory in the map must refuse it with
        // IllegalArgumentException.
        val text = parametersOf("text")
        // The expected message joins the map key with the String argument's class description,
        // e.g. "MessageService not providable for class class java.lang.String".
        mapOf<String, () -> Any>("NavigationService" to { NavigationServiceFactory(root, text) },
            "StatusBarManager" to { StatusBarColorManagerFactory(root, text) },
            "ScreenProtectionService" to { ScreenProtectionServiceFactory(root, text) },
            "LocaleProvider" to { LocaleProviderFactory(root, text) },
            "ScreenBrightnessService" to { ScreenBrightnessServiceFactory(root, text) },
            "MessageService" to { MessageServiceFactory.create(root, text) },
        ).forEach { (name, make) ->
            assertEquals("$name not providable for class class java.lang.String", assertThrows(IllegalArgumentException::class.java) { make() }.message)
        }
        // Navigation, screen brightness and, below, the message service refuse even a resumed
        // activity.
        listOf(NavigationServiceFactory, ScreenBrightnessServiceFactory)
            .forEach { assertThrows(IllegalArgumentException::class.java) { it(root, parametersOf(activity)) } }
        assertThrows(IllegalArgumentException::class.java) { MessageServiceFactory.create(root, parametersOf(activity)) }
        // A new Fragment was never added to a manager. These three factories accept an activity
        // but fail here with IllegalStateException rather than IllegalArgumentException.
        listOf(StatusBarColorManagerFactory, ScreenProtectionServiceFactory, LocaleProviderFactory)
            .forEach { assertThrows(IllegalStateException::class.java) { it(root, parametersOf(Fragment())) } }
        // The permission service factory is the one that accepts the String parameter without
        // throwing.
        PermissionServiceFactory.create(root, text)
    }
}
