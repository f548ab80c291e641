package at.privatra.sdk.bluecodesdk.business.uistate

import kotlinx.coroutines.flow.MutableStateFlow

/** Layout state the bridge sets and the SDK's screen follows. */
class UiStateRepository {
    val cardViewHeight = MutableStateFlow(0)
    val headerViewIsVisible = MutableStateFlow(false)
    val footerViewIsVisible = MutableStateFlow(false)
}
