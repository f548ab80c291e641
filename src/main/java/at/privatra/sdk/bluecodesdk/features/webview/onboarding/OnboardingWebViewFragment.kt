/*
 * Base for the onboarding web screen; callers get an instance from the companion's factory, which
 * builds the implementation class, and pass it URLs through load.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

abstract class OnboardingWebViewFragment : Fragment(), WebNavigable {

    var isProgressBarEnabled : Boolean = true

    abstract fun load(url: String)

    companion object {
        fun createInstance(): OnboardingWebViewFragment {
            return OnboardingWebViewFragmentImpl.createInstance()
        }
    }
}
