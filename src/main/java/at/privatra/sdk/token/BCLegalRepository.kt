/*
 * Keeps one shared repository that downloads legal information over REST, maps the response
 * through a legal provider and stores the result in the session. The companion's create must run
 * before getInstance, and any later create call is ignored. Building the repository starts a sync
 * at once and again each time the app returns to the foreground, if the listener can be attached.
 * getLegalForState compares the stored legal version with the accepted one, and saveLegalVersion
 * marks the stored version as accepted.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCRestHttpRequestException
import at.privatra.sdk.network.BCRestRequest
import at.privatra.sdk.network.BCRestRequestMethod
import at.privatra.sdk.network.BCRestTemplate
import at.privatra.sdk.token.libraries.com.sjl.util.Foreground

internal class BCLegalRepository(
    customLegalProvider: BCCustomLegalProvider?,
    private val session: BCTokenSession,
    environment: BCTokenManager.Environment,
) {
    /**
     * A null custom provider falls back to the default provider, which then supplies both the root
     * URL and the response mapping.
     */
    private val legalProvider = customLegalProvider ?: BCDefaultLegalProvider()
    /**
     * The SDK environment is matched to the REST environment by constant name, so valueOf throws
     * if the two enums stop sharing a name.
     */
    private val restTemplate = BCRestTemplate.Builder.create(BCRestTemplate.Environment.valueOf(environment.name)).apply {
        setRootUrl(legalProvider.getLegalUrl())
    }

    companion object {
        private lateinit var instance: BCLegalRepository

        @JvmStatic
        fun create(
            customLegalProvider: BCCustomLegalProvider?, session: BCTokenSession,
            environment: BCTokenManager.Environment = BCTokenManager.Environment.PRODUCTION
        ) {
            // Only the first call builds the instance; later calls with another provider or
            // session change nothing.
            if (!::instance.isInitialized) {
                instance = BCLegalRepository(customLegalProvider, session, environment)
            }
        }

        @JvmStatic
        fun getInstance(): BCLegalRepository {
            if (!::instance.isInitialized) {
                throw Exception("Custom legal provider not set. Call BCTokenManager.setCustomLegalProvider() first.")
            }
            return instance
        }
    }

    init {
        // The first fetch starts during construction, before create has assigned the instance.
        sync()
        try {
            Foreground.get().addListener(object : Foreground.Listener {
                override fun onBecameForeground() {
                    sync()
                }

                override fun onBecameBackground() {
                    //ignore
                }

            })
        } catch (e: Exception) {
            // When attaching fails the repository still works, but legal is then fetched only on
            // creation or by an explicit sync.
            BCLog.e("BCLegalRepository", "Failed to attach foreground listener.")
        }
    }

    fun sync() {
        // The result is discarded here; callers read the fetched legal back through session, or
        // take it from sync(callback).
        syncLegal { }
    }

    fun sync(callback: (Result<BCLegal>) -> Unit) = syncLegal(callback)

    // Fetches the legal information on a background task and reports to the callback.
    private fun syncLegal(callback: (Result<BCLegal>) -> Unit) {
        request(callback) { requestLegal() }
    }

    private fun requestLegal(): BCLegal {
        try {
            val response = restTemplate.requestSync(BCRestRequest(null, BCRestRequestMethod.GET, null, null))
            val responseBody = response.responseBody
            // Any status other than 200, or a missing body, counts as a failure.
            if (response.responseCode != 200 || responseBody == null) {
                throw BCRestHttpRequestException("Request failed with code ${response.responseCode}.")
            }

            val newLegal = legalProvider.mapLegalUrlResponse(responseBody)
            // Saving before returning lets getLegalForState and getDataPrivacyUrl see the new
            // legal data.
            session.saveLegal(newLegal)
            return newLegal
        } catch (e: Exception) {
            BCLog.e("BCLegalRepository", "Failed to sync legal information.",e)
            // Mapping and network errors all reach the caller as this generic exception; the
            // details go only to the log.
            throw Exception("Failed to get legal information.")
        }
    }

    fun getLegalForState(sdkState: BCSdkState): BCLegal? {
        val newLegal = session.getLegal()

        // With an accepted version of 3, a stored version of 3 gives null and a stored version of
        // 4 returns the legal. When nothing is stored, -1 yields null. SDK_NEW skips the version
        // check.
        if ((newLegal?.version
                ?: -1) <= session.getLegalVersion() && sdkState != BCSdkState.SDK_NEW
        ) {
            return null
        }

        return newLegal
    }

    fun getDataPrivacyUrl(): String? {
        val legal = session.getLegal()
        return legal?.dataPrivacyUrl
    }

    fun saveLegalVersion() {
        val newLegal = session.getLegal()
        if (newLegal != null) {
            // After this, getLegalForState returns null until a higher version is synced, unless
            // the state is SDK_NEW.
            session.saveLegalVersion(newLegal.version)
        }
    }
}
