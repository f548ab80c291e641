/*
 * Hosts the onboarding web view and acts as its callback. close removes the fragment, external
 * links open through ACTION_VIEW, errors are logged, and the resume flag is written to settings.
 * load buffers a URL while no view exists, and onCreateView loads it once the view is built.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/** Shows the onboarding page; a URL given before the view exists is loaded once it does. */
internal class OnboardingWebViewFragmentImpl : OnboardingWebViewFragment(), OnboardingWebViewCallback, KoinComponent {
    private val settingsRepository: SettingsRepository by inject()
    private var webView: OnboardingWebView? = null
    /**
     * Holds only the latest URL, so a second load before the view exists replaces the first.
     */
    private var pendingUrl: String? = null

    companion object {
        fun createInstance(): OnboardingWebViewFragment = OnboardingWebViewFragmentImpl()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        OnboardingWebView(requireContext()).also {
            it.callback = this
            webView = it
            pendingUrl?.let(it::loadUrl)
            // Cleared so that a later recreated view does not load the same URL again.
            pendingUrl = null
        }

    override fun onDestroyView() {
        // Dropping the reference makes load buffer URLs again until a new view is created.
        webView = null
        super.onDestroyView()
    }

    override fun load(url: String) {
        webView?.loadUrl(url) ?: run { pendingUrl = url }
    }

    override fun onClose() {
        // commitAllowingStateLoss lets the removal go through even after the state has been saved.
        // If that saved state is later restored, the removal can be lost.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun loadExternalBrowser(url: String) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onError(error: BCUiError) {
        Timber.e(error)
    }

    override fun onAllowResumeOnboarding(allow: Boolean) {
        settingsRepository.allowResumeOnboarding = allow
    }
}
