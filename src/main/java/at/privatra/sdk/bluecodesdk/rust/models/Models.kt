/*
 * Declares the SDK state enum and web view resource types; firstOrNull matches the lowercase value
 * and returns null when nothing matches.
 */
package at.privatra.sdk.bluecodesdk.rust.models

enum class SdkState { NEW, REGISTERED }

enum class WebViewResourceType(private val value: String) {
    MAIN("main"),
    SETTINGS("settings"),
    UNKNOWN("unknown");

    companion object {
        fun firstOrNull(value: String): WebViewResourceType? = entries.firstOrNull { it.value == value }
    }
}
