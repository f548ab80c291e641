// Stand-in for Datadog's web-view tracking (dd-sdk-android-webview), which no registry here serves.
// It keeps the hosts tracked per web view; it does not bridge the page's events into RUM.
package com.datadog.android.webview

import android.webkit.WebView
import java.util.WeakHashMap

object WebViewTracking {
    private val tracked = WeakHashMap<WebView, List<String>>()

    @JvmStatic
    fun enable(webView: WebView, allowedHosts: List<String>) {
        synchronized(tracked) { tracked[webView] = allowedHosts.toList() }
    }

    /** The hosts tracked in the web view; empty when it isn't tracked. */
    @JvmStatic
    fun allowedHosts(webView: WebView): List<String> = synchronized(tracked) { tracked[webView].orEmpty() }
}
