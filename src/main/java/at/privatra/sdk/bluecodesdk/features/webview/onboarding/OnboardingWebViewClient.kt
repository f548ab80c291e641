/*
 * Sorts the links the onboarding page tries to open by their scheme. The loader registered at
 * construction closes the flow, opens pages in an external browser, reports plain HTTP as an
 * error, or leaves https pages to the web view. It returns whether it handled the URL itself.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.content.Context
import android.net.Uri
import at.privatra.sdk.bluecodesdk.business.models.BCUiHttpError
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewClient

internal class OnboardingWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (String) -> Unit,
    goBack: () -> Unit,
    setVisibility: (Int) -> Unit,
    onPageLoaded: (() -> Unit)? = null
) : CommonWebViewClient(
    context,
    clearHistory,
    loadUrl,
    null,
    goBack,
    setVisibility,
    onPageLoaded = onPageLoaded
) {

    init {
        setCustomUrlLoading { url ->
            var handled = false
            when {
                url.startsWith("privatra://") -> {
                    callback?.onClose()
                    handled = true
                }
                // Cutting 31 characters removes exactly this prefix, so the rest is reopened under
                // https; before that, the callback learns that onboarding may be resumed.
                url.startsWith("externalbrowser-allow-resume://") -> {
                    (callback as? OnboardingWebViewCallback)?.onAllowResumeOnboarding(true)
                    callback?.loadExternalBrowser("https://${url.substring(31)}")
                    handled = true
                }
                url.startsWith("externalbrowser://") -> {
                    (callback as? OnboardingWebViewCallback)?.onAllowResumeOnboarding(false)
                    callback?.loadExternalBrowser("https://${url.substring(18)}")
                    handled = true
                }
                // Returning false here lets the web view load the page; Play Store links fail both
                // host checks and fall through to the external browser.
                url.startsWith("https://") && Uri.parse(url).host != "play.google.com" -> {
                    // left to the web view itself
                }
                url.startsWith("http://") && Uri.parse(url).host != "play.google.com" -> {
                    callback?.onError(BCUiHttpError)
                    handled = true
                }
                else -> {
                    callback?.loadExternalBrowser(url)
                    handled = true
                }
            }
            return@setCustomUrlLoading handled
        }
    }
}
