package at.privatra.sdk.bluecodesdk.utils

/** The block's result, or null when it throws. */
inline fun <T> tryOrNull(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    null
}
