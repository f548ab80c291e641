/*
 * Shows a footer fragment whose inflated layout holds a WebView; after the view is created, that
 * WebView gets file and JavaScript access and loads a page bundled in the app's assets.
 */
package rbi.android.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

class PrivatraFooter : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.privatra_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the view returned by onCreateView; if the layout lacks this id, the
        // null-checked chain skips both the settings and the load.
        val footerWebView: WebView? = this.view?.findViewById<WebView>(R.id.footerContentView)
        footerWebView?.settings?.apply {
            allowFileAccess = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
        }
        footerWebView?.loadUrl("file:///android_asset/privatra-components/index.html#/custom-footer-de")
    }
}
