/*
 * Abstract scan fragment holding a callback that receives scanned content as a String, built
 * through a factory rather than directly.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiScanFragment(
    protected val codeScannedCallback: (content: String) -> Unit)
    : BCUiBaseFragment() {

    companion object {
        fun createInstance(codeScannedCallback: (content: String) -> Unit): BCUiScanFragment {
            // Construction is delegated to BCUiScanFragmentImpl, so callers see only the abstract
            // type.
            return BCUiScanFragmentImpl.createInstance(codeScannedCallback)
        }
    }
}
