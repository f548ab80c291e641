package at.privatra.sdk.network

import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP client over HttpURLConnection. The root URL starts as the environment's backend
 * and can be replaced with setRootUrl.
 */
class BCRestTemplate private constructor(environment: Environment) {

    enum class Environment {
        PRODUCTION,
        INTEGRATION;

        // The backend address is a setting (system property privatra.backend.url), by default this machine.
        val rootUrl: String get() = System.getProperty("privatra.backend.url") ?: "http://localhost:8765"
    }

    class Response(val responseBody: String?, val responseCode: Int)

    object Builder {
        fun create(environment: Environment) = BCRestTemplate(environment)
    }

    private var root = environment.rootUrl

    fun setRootUrl(url: String) {
        root = url
    }

    // Any HTTP code is returned as it is; only I/O failures throw. Error bodies are read too.
    fun requestSync(request: BCRestRequest): Response {
        val connection = URL(root + (request.path ?: "")).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method.name
            request.headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return Response(stream?.bufferedReader()?.use { it.readText() }, code)
        } finally {
            connection.disconnect()
        }
    }
}
