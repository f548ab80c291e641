package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** The onboarding page's window.privatra; calls arrive off the main thread and are run on it. */
internal class OnboardingWebViewJSBridge(private val clearHistory: () -> Unit) {
    var callback: OnboardingWebViewCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun close() {
        mainHandler.post { callback?.onClose() }
    }

    @JavascriptInterface
    fun clearHistory() {
        mainHandler.post { clearHistory.invoke() }
    }
}
