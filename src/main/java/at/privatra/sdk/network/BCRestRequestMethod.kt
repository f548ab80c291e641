/*
 * HTTP verbs; BCRestTemplate sends the constant's name as the request method.
 */
package at.privatra.sdk.network

enum class BCRestRequestMethod { GET, POST }
