package at.privatra.sdk.bluecodesdk.features.webview.common

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import at.privatra.sdk.bluecodesdk.business.models.BCUiError

/** What a web view of the SDK reports to its host. */
interface CommonWebViewCallback {
    fun onClose()
    fun loadExternalBrowser(url: String)
    fun onError(error: BCUiError)
}

/** Marks screens that show a web view. */
interface WebNavigable

open class CommonWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : WebView(context, attrs, defStyleAttr) {
    open var callback: CommonWebViewCallback? = null

    init {
        settings.javaScriptEnabled = true
    }
}

/**
 * Hides the web view while a page loads and shows it when done, then runs onPageLoaded. A custom
 * URL handler decides which URLs are consumed (true) instead of loaded.
 */
open class CommonWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (String) -> Unit,
    private val onPageStarted: (() -> Unit)?,
    goBack: () -> Unit,
    private val setVisibility: (Int) -> Unit,
    private val onPageLoaded: (() -> Unit)? = null,
) : WebViewClient() {
    var callback: CommonWebViewCallback? = null
    private var customUrlLoading: ((String) -> Boolean)? = null

    fun setCustomUrlLoading(handler: (url: String) -> Boolean) {
        customUrlLoading = handler
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        customUrlLoading?.invoke(request.url.toString()) ?: false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        setVisibility(View.INVISIBLE)
        onPageStarted?.invoke()
    }

    override fun onPageFinished(view: WebView, url: String) {
        setVisibility(View.VISIBLE)
        onPageLoaded?.invoke()
    }
}
