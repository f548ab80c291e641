package at.privatra.sdk.network

/**
 * path is appended to the template's root URL (null = the root itself); body is sent as JSON.
 */
class BCRestRequest(
    val path: String?,
    val method: BCRestRequestMethod,
    val body: String?,
    val headers: Map<String, String>?,
)
