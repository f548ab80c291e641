/*
 * Exercises the token manager that BCTokenDependencyProvider shares across the process. Before
 * each test, the process is reset and the harness backend is touched. init() configures a manager
 * for production with an empty callback and no fourth argument. Two blocking helpers wait for
 * results the manager delivers outside the test thread: until polls a condition and await waits on
 * a callback. The tests cover legal syncing at startup and when the app returns, sync failures,
 * registration outliving a manager, and finding the manager through Koin components.
 */
package at.privatra.sdk.token

import android.app.Activity
import at.privatra.sdk.bluecodesdk.business.SdkKoinContext
import at.privatra.sdk.token.BCSdkState.SDK_NEW
import at.privatra.sdk.token.BCSdkState.SDK_REGISTERED
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.token.injection.BCTokenManagerLookup
import at.privatra.sdk.token.injection.TokenModuleSetup
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rbi.android.app.AppHarness

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tokens = BCTokenDependencyProvider.tokenManager

    @Before
    fun setUp() {
        AppHarness.resetProcess()
        AppHarness.backend()
    }

    /**
     * Defaults to the shared manager. apply returns the manager, so callers can chain property
     * writes.
     */
    private fun init(manager: BCTokenManager = tokens) =
        manager.apply { init(app, BCTokenManager.Environment.PRODUCTION, object : BCTokenManager.BCInitializeSdkCallback {}, null) }

    private fun putLegal(version: Int) = (URL(AppHarness.backend().url() + "/legal").openConnection() as HttpURLConnection).run {
        requestMethod = "PUT"
        doOutput = true
        outputStream.use { it.write("""{"version":$version,"data_privacy_url":"https://p.test/$version"}""".toByteArray()) }
        assertEquals(200, responseCode)
    }

    /**
     * Polls up to 400 times at 25 ms intervals, about 10 seconds in all, and fails if the check
     * never holds.
     */
    private fun until(check: () -> Boolean) {
        repeat(400) { if (check()) return; Thread.sleep(25) }
        fail()
    }

    /**
     * The callback puts its Result into a queue, and poll waits up to 10 seconds. A timeout
     * returns null, which !! turns into a NullPointerException.
     */
    private fun <T> await(call: ((Result<T>) -> Unit) -> Unit): Result<T> =
        LinkedBlockingQueue<Result<T>>().also { queue -> call { queue.put(it) } }.poll(10, TimeUnit.SECONDS)!!

    @Test
    fun legalSyncsOnCreateAndWhenTheAppComesBack() {
        // The activity is created before init. Stopping and restarting it later triggers the
        // second sync.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        putLegal(3)
        init().customLegalProvider = null
        until { tokens.storedLegal == BCLegal(3, "https://p.test/3") }
        val legal = BCLegalRepository.getInstance()
        assertEquals(tokens.storedLegal, legal.getLegalForState(SDK_REGISTERED))
        assertEquals("https://p.test/3", legal.getDataPrivacyUrl())
        // Once the version is saved, a registered SDK gets no legal data back, while a new SDK
        // still does.
        legal.saveLegalVersion()
        assertNull(legal.getLegalForState(SDK_REGISTERED))
        assertEquals(tokens.storedLegal, legal.getLegalForState(SDK_NEW))

        putLegal(4)
        // Returning from stop makes the manager fetch legal data again and pick up version 4.
        screen.pause().stop().restart()
        until { tokens.storedLegal?.version == 4 }
        assertEquals(4, legal.getLegalForState(SDK_REGISTERED)?.version)
    }

    @Test
    fun legalFailsBeforeCreateAndOnAnErrorAnswer() {
        init()
        // With no activity created, getInstance throws and syncLegal reports a failure.
        assertThrows(Exception::class.java) { BCLegalRepository.getInstance() }
        assertTrue(await<BCLegal> { tokens.syncLegal(it) }.isFailure)
        tokens.customLegalProvider = object : BCCustomLegalProvider {
            // The harness answers /cards with an error here, so the BCLegal(9) this mapper would
            // build never reaches storedLegal.
            override fun getLegalUrl() = AppHarness.backend().url() + "/cards"
            override fun mapLegalUrlResponse(response: String) = BCLegal(9, null)
        }
        assertEquals("Failed to get legal information.", await<BCLegal> { tokens.syncLegal(it) }.exceptionOrNull()?.message)
        assertNull(tokens.storedLegal)
    }

    @Test
    fun registrationSurvivesANewTokenManager() {
        // A second BCTokenManager initialized afterwards reads the same state and ID, but starts
        // locked until the PIN is given.
        val id = await<String> { init().register("1234", it) }.getOrThrow()
        val again = init(BCTokenManager())
        assertEquals(SDK_REGISTERED, again.getState())
        assertEquals(id, again.privaTraID)
        assertFalse(again.isUnlocked)
        assertTrue(again.unlock("1234"))
    }

    @Test
    fun lookupFindsTheOneTokenManager() {
        // A separate Koin application holding only the token module. A scoped component in it
        // finds the shared manager. A plain KoinComponent finds it only after the SDK's Koin
        // context has started.
        val own = koinApplication { modules(module { TokenModuleSetup.instance(this) }) }.koin
        val scoped = object : KoinScopeComponent {
            override fun getKoin() = own
            override val scope = own.createScope("screen", named("screen"))
        }
        val plain = object : KoinComponent {}
        assertSame(tokens, BCTokenManagerLookup(scoped, null, null)())
        assertThrows(IllegalStateException::class.java) { BCTokenManagerLookup(plain, null, null)() }
        SdkKoinContext.start(app)
        assertSame(tokens, BCTokenManagerLookup(plain, null, null)())
    }
}
