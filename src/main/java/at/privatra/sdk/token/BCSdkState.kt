/*
 * Token module's SDK state, either new or registered.
 */
package at.privatra.sdk.token

enum class BCSdkState { SDK_NEW, SDK_REGISTERED }
