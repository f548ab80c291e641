/*
 * Exception subclass that carries a message and nothing else.
 */
package at.privatra.sdk.network

class BCRestHttpRequestException(message: String) : Exception(message)
