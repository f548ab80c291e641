package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback

interface OnboardingWebViewCallback : CommonWebViewCallback {
    /** Whether onboarding may resume when the user comes back from the external browser. */
    fun onAllowResumeOnboarding(allow: Boolean)
}
