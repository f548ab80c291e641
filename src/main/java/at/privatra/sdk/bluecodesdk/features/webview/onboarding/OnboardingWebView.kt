/*
 * Hosts the onboarding web pages by adding an onboarding-specific client and a JavaScript bridge
 * to the common web view. After each page load that the client reports, it pushes the current
 * language and the light or dark theme into the page. A callback set from outside is passed on to
 * the base view, the client and the bridge, so all three report to one listener.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebView
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewCallback
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.extensions.isDarkMode

internal class OnboardingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommonWebView(context, attrs, defStyleAttr) {

    /**
     * Setting null clears all three, and the bridge also gets null whenever the value is not an
     * OnboardingWebViewCallback.
     */
    override var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            super.callback = value
            webViewClient.callback = value
            jsBridge.callback = field as? OnboardingWebViewCallback
        }

    private val jsBridge = OnboardingWebViewJSBridge { clearHistory() }
    private val webViewClient = OnboardingWebViewClient(
        context,
        { clearHistory() },
        { this.loadUrl(it) },
        { goBack() },
        { post { visibility = it } },
        {
            notifyLanguageChanged()
            notifyThemeChanged()
        }
    )

    init {
        // Page scripts reach the bridge as window.privatra.
        addJavascriptInterface(jsBridge, "privatra")
        setWebViewClient(webViewClient)
    }

    /**
     * Code runs by loading a javascript: URL, so the page must define the function it calls.
     */
    private fun runJavascript(code: String) = loadUrl("javascript:${code};")

    private fun notifyLanguageChanged() {
        runJavascript("onNativeLanguageChanged(\"${DependencyProvider.settingsRepository.currentLanguage.name}\");")
    }

    private fun notifyThemeChanged() {
        runJavascript("onNativeThemeChanged(\"${if (context.isDarkMode) "dark" else "light"}\");")
    }
}
