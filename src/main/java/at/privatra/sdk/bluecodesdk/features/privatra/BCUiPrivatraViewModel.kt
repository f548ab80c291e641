/*
 * Exposes the header and footer visibility from the shared UI state repository as read-only
 * StateFlows for the main screen. The getters hand out the repository's own flows, so a value set
 * through the bridge reaches any collector here at once.
 */
package at.privatra.sdk.bluecodesdk.features.privatra

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.token.BCTokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** State of the SDK's main screen. */
class BCUiPrivatraViewModel(
    application: Application,
    private val tokenManager: BCTokenManager,
    private val coroutineScope: CoroutineScope,
    private val uiStateRepository: UiStateRepository,
    private val viewStateRepository: ViewStateRepository,
) : AndroidViewModel(application) {
    /**
     * Typed as StateFlow so the screen can collect the value but not set it. The object behind it
     * is still the repository's MutableStateFlow.
     */
    val headerViewIsVisible: StateFlow<Boolean> get() = uiStateRepository.headerViewIsVisible
    val footerViewIsVisible: StateFlow<Boolean> get() = uiStateRepository.footerViewIsVisible
}
