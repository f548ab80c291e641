package at.privatra.sdk.token

import android.app.Application
import android.content.Context
import at.privatra.sdk.network.BCRestHttpRequestException
import at.privatra.sdk.network.BCRestRequest
import at.privatra.sdk.network.BCRestRequestMethod
import at.privatra.sdk.network.BCRestTemplate
import at.privatra.sdk.token.libraries.com.sjl.util.Foreground
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The wallet on this device: registration and PIN lock, kept in the token storage, and the
 * backend calls of the SDK. Every callback is called once, from a background thread.
 */
class BCTokenManager {

    enum class Environment { PRODUCTION, INTEGRATION }

    interface BCInitializeSdkCallback

    private lateinit var storage: BCTokenStorage
    private lateinit var session: BCTokenSession
    private lateinit var environment: Environment

    // domain is accepted for the caller's sake; the backend address comes from BCRestTemplate.Environment.
    fun init(context: Context, environment: Environment, initializeSdkCallback: BCInitializeSdkCallback, domain: String?) {
        storage = tokenStorage(context)
        session = BCTokenSession(storage)
        this.environment = environment
        Foreground.init(context.applicationContext as Application)
    }

    // Setting it (null = default provider) creates the legal repository, which syncs at once.
    var customLegalProvider: BCCustomLegalProvider? = null
        set(value) {
            field = value
            BCLegalRepository.create(value, session, environment)
        }

    fun getState(): BCSdkState = if (storage.containsKey(KEY_ID)) BCSdkState.SDK_REGISTERED else BCSdkState.SDK_NEW

    // Not stored: a new process starts locked.
    @Volatile
    var isUnlocked: Boolean = false
        private set

    val privaTraID: String?
        get() = storage.getString(KEY_ID, null) ?: throw IllegalStateException("SDK is not registered.")

    var firebaseToken: String?
        get() = storage.getString(KEY_FIREBASE_TOKEN, null)
        set(value) = storage.putString(KEY_FIREBASE_TOKEN, value)

    fun reset() {
        storage.clear()
        isUnlocked = false
    }

    // Creates a wallet at the backend and keeps its id and the PIN's hash; the SDK is then unlocked.
    fun register(pin: String, callback: (Result<String>) -> Unit) = request(callback) {
        val body = JSONObject().put("firebase_token", firebaseToken).toString()
        val id = JSONObject(call(BCRestRequestMethod.POST, "/wallets", body)).getString("privatra_id")
        storage.putStrings(listOf(KEY_ID to id, KEY_PIN_HASH to hash(pin)))
        isUnlocked = true
        id
    }

    fun unlock(pin: String): Boolean {
        val pinHash = storage.getString(KEY_PIN_HASH, null) ?: return false
        if (pinHash != hash(pin)) return false
        isUnlocked = true
        return true
    }

    fun lock() {
        isUnlocked = false
    }

    val storedLegal: BCLegal? get() = session.getLegal()

    fun syncLegal(callback: (Result<BCLegal>) -> Unit) {
        val repository = try {
            BCLegalRepository.getInstance()
        } catch (e: Exception) {
            return request(callback) { throw e }
        }
        repository.sync(callback)
    }

    // POSTs body to the merchant's url: (transaction id, check-in code, merchant callback data).
    fun requestMerchantTransaction(
        url: String, body: LinkedHashMap<String, Any>, host: String,
        callback: (Result<Triple<String, String, String?>>) -> Unit,
    ) = request(callback) {
        val json = JSONObject(call(BCRestRequestMethod.POST, null, body.toJson(), host, url))
        Triple(json.getString("transaction_id"), json.getString("check_in_code"), json.getNullableString("merchant_callback_data"))
    }

    fun requestMerchantTransactionStatus(
        url: String, transactionId: String, host: String,
        callback: (Result<BCMerchantTransactionStatus>) -> Unit,
    ) = request(callback) {
        call(BCRestRequestMethod.GET, "/$transactionId", host = host, rootUrl = url)
            .fromJson(BCTokenMerchantTransactionStatus::class.java)!!.toBcMerchantTransactionStatus()
    }

    fun requestCardRequestToken(callback: (Result<String>) -> Unit) = request(callback) {
        JSONObject(call(BCRestRequestMethod.POST, "/card-request-tokens")).getString("token")
    }

    fun requestLoyaltyClaimToken(callback: (Result<String>) -> Unit) = request(callback) {
        JSONObject(call(BCRestRequestMethod.POST, "/loyalty-claim-tokens")).getString("token")
    }

    fun hasOnboardedCards(host: String, callback: (Result<Boolean>) -> Unit) =
        requestOnlineCards(host) { cards -> callback(cards.map { it.isNotEmpty() }) }

    internal fun requestOnlineCards(host: String, callback: (Result<List<BCTokenDtoCardResponse>>) -> Unit) = request(callback) {
        call(BCRestRequestMethod.GET, "/cards", host = host).fromJsonArray(BCTokenDtoCardResponse::class.java)
    }

    // A card the backend can't onboard answers with errorCode/errorMessage instead of result.
    fun requestNfcOnboarding(cardId: String, callback: (Result<BCNfcOnboardingResponse>) -> Unit) = request(callback) {
        call(BCRestRequestMethod.POST, "/cards/$cardId/nfc-onboarding").fromJson(BCNfcOnboardingResponse::class.java)!!
    }

    // The raw JSON array of suggestions.
    fun requestMerchantSuggestions(host: String, callback: (Result<String>) -> Unit) = request(callback) {
        call(BCRestRequestMethod.GET, "/merchant-suggestions", host = host)
    }

    internal fun requestMerchantSuggestionBanners(host: String, callback: (Result<List<MerchantSuggestionBanner>>) -> Unit) = request(callback) {
        // An array class, not fromJsonArray: that one gives untyped maps for this element type.
        call(BCRestRequestMethod.GET, "/merchant-suggestion-banners", host = host)
            .fromJson(Array<MerchantSuggestionBanner>::class.java)!!.toList()
    }

    fun approveMerchantToken(token: String, callback: (Result<Unit>) -> Unit) = request(callback) {
        call(BCRestRequestMethod.POST, "/merchant-tokens/$token/approve")
        Unit
    }

    fun cancelMerchantToken(token: String, callback: (Result<Unit>) -> Unit) = request(callback) {
        call(BCRestRequestMethod.POST, "/merchant-tokens/$token/cancel")
        Unit
    }

    /**
     * Sends one request and returns the answer's body; a non-2xx answer throws. Requests to the
     * backend (rootUrl null) carry the privatra id once registered; requests to another root
     * (a merchant's url) do not.
     */
    private fun call(
        method: BCRestRequestMethod, path: String?, body: String? = null, host: String? = null, rootUrl: String? = null,
    ): String {
        val headers = mutableMapOf<String, String>()
        if (rootUrl == null) storage.getString(KEY_ID, null)?.let { headers[HEADER_ID] = it }
        if (host != null) headers[HEADER_HOST] = host
        val template = BCRestTemplate.Builder.create(BCRestTemplate.Environment.valueOf(environment.name))
        if (rootUrl != null) template.setRootUrl(rootUrl)
        val response = template.requestSync(BCRestRequest(path, method, body ?: "{}".takeIf { method == BCRestRequestMethod.POST }, headers))
        if (response.responseCode !in 200..299) {
            throw BCRestHttpRequestException("Request failed with code ${response.responseCode}: ${response.responseBody}")
        }
        return response.responseBody ?: ""
    }

    private fun hash(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }

    private companion object {
        const val KEY_ID = "privatra_id"
        const val KEY_PIN_HASH = "pin_hash"
        const val KEY_FIREBASE_TOKEN = "firebase_token"
        const val HEADER_ID = "Privatra-Id"
        const val HEADER_HOST = "Sdk-Host"
    }
}
