/*
 * An exception that carries a message and the failure that caused it.
 */
package at.privatra.sdk.token

internal class JsonParseException(message: String, cause: Exception) : Exception(message, cause)
