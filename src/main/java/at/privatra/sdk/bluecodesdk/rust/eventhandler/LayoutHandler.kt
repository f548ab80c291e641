package at.privatra.sdk.bluecodesdk.rust.eventhandler

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver

import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutComponent
import at.privatra.sdk.bluecodesdk.rust.dtos.LayoutComponent

/**
 * Keeps the mount state of each custom component so that SHOW events only reveal components Rust
 * has mounted.
 */
class LayoutHandler(
    private val uiStateRepository: UiStateRepository
) : EventHandler {
    /**
     * Becomes true after Rust mounts the header custom component.
     * Marks it as one that is allowed to become visible from the next SHOW event.
     */
    private var isHeaderMounted = false

    /**
     * Becomes true after Rust mounts the footer custom component.
     * Marks it as one that is allowed to become visible from the next SHOW event.
     */
    private var isFooterMounted = false

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            // Layout changes
            is BridgeEvent.SetComponentLayoutSize ->
                when (event.payload.id) {
                    // A null height leaves the current card height unchanged, and other components
                    // are ignored.
                    LayoutComponent.CARDS -> event.payload.height?.let { heightValue -> uiStateRepository.cardViewHeight.value = heightValue }
                    else -> { }
                }

            is BridgeEvent.MountCustomLayoutComponent ->
                when (event.payload.component) {
                    CustomLayoutComponent.HEADER -> {
                        isHeaderMounted = true
                        // Mounting also makes the component visible at once, without waiting for a
                        // SHOW event.
                        uiStateRepository.headerViewIsVisible.value = true
                    }
                    CustomLayoutComponent.FOOTER -> {
                        isFooterMounted = true
                        uiStateRepository.footerViewIsVisible.value = true
                    }
                    else -> { }
                }

            is BridgeEvent.ShowCustomLayoutComponent ->
                // Turn on component visibility
                when (event.payload.component) {
                    // A SHOW that arrives before the mount is dropped, not remembered for later.
                    CustomLayoutComponent.HEADER -> if (isHeaderMounted) uiStateRepository.headerViewIsVisible.value = true
                    CustomLayoutComponent.FOOTER -> if (isFooterMounted) uiStateRepository.footerViewIsVisible.value = true
                    else -> { }
                }

            is BridgeEvent.HideCustomLayoutComponent ->
                // Turn off component visibility
                when (event.payload.component) {
                    // Hiding keeps the mounted flag set, so a later SHOW can reveal the component
                    // again.
                    CustomLayoutComponent.HEADER -> uiStateRepository.headerViewIsVisible.value = false
                    CustomLayoutComponent.FOOTER -> uiStateRepository.footerViewIsVisible.value = false
                    else -> { }
                }

            // Hides the component and marks it as no longer mounted
            is BridgeEvent.UnmountCustomLayoutComponent ->
                when (event.payload.component) {
                    CustomLayoutComponent.HEADER -> {
                        uiStateRepository.headerViewIsVisible.value = false
                        isHeaderMounted = false
                    }
                    CustomLayoutComponent.FOOTER -> {
                        uiStateRepository.footerViewIsVisible.value = false
                        isFooterMounted = false
                    }
                    else -> { }
                }
            else -> return false
        }
        // Every layout event is reported as handled, even when its component is not header or
        // footer.
        return true
    }

    companion object {
        fun observeHeaderViewHeight(fragment: Fragment) {
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver { })
        }
    }
}
