package at.privatra.sdk.bluecodesdk.business.viewstate

import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the main web view is ready and whether its PIN view is mounted. */
class ViewStateRepository {
    val mainWebViewIsReady = MutableStateFlow(false)
    val pinViewDidMount = MutableStateFlow(false)

    fun setPinViewDidMount(mounted: Boolean) {
        pinViewDidMount.value = mounted
    }
}
