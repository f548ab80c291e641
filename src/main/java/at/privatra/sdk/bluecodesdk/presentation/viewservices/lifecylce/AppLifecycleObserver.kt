/*
 * Registers a single listener with the Foreground helper on construction and turns its callbacks
 * into a hot flow of booleans.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce

import at.privatra.sdk.token.libraries.com.sjl.util.Foreground
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The app's foreground (true) and background (false) changes, as they happen. */
class AppLifecycleObserver {
    /**
     * The flow has no replay and a buffer of eight. tryEmit drops a change only when eight are
     * already waiting for a slow collector, and with no collector at all every emission is
     * discarded.
     */
    private val changes = MutableSharedFlow<Boolean>(extraBufferCapacity = 8)
    val foreground: SharedFlow<Boolean> = changes

    init {
        Foreground.get().addListener(object : Foreground.Listener {
            override fun onBecameForeground() {
                changes.tryEmit(true)
            }

            override fun onBecameBackground() {
                changes.tryEmit(false)
            }
        })
    }
}
