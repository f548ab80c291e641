package at.privatra.sdk.bluecodesdk.business.models

open class BCUiError(message: String) : Exception(message)

/** A plain-http page was refused. */
object BCUiHttpError : BCUiError("Plain http pages are not loaded.")
