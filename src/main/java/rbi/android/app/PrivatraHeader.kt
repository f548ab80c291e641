/*
 * Shows a header fragment the same way PrivatraFooter shows its footer: the inflated layout's
 * WebView gets file and JavaScript access and then loads a bundled asset page at a different
 * route.
 */
package rbi.android.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

class PrivatraHeader : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.privatra_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the WebView from this.view, the view onCreateView returned; a missing id leaves it
        // null, and the ?. chain then skips the settings and the load.
        val headerWebView: WebView? = this.view?.findViewById<WebView>(R.id.headerContentView)
        headerWebView?.settings?.apply {
            allowFileAccess = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
        }
        headerWebView?.loadUrl("file:///android_asset/privatra-components/index.html#/custom-header")
    }
}
