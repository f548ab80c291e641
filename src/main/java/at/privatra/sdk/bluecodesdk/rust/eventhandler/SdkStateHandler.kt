/*
 * Routes PIN setup, PIN entry, lock requests, PIN view mounting and bottom sheet open and close
 * events to use cases and repositories. PIN and lock results go back through the bridge that sent
 * the event, not through the main one. Bottom sheet state is shared through BottomSheetRepository.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.EnterPinUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.LockUseCase
import at.privatra.sdk.bluecodesdk.rust.eventhandler.usecases.SetupPinUseCase

/** The PIN view's events, locking, and the bottom sheet. */
internal class SdkStateHandler(
    private val setupPin: SetupPinUseCase,
    private val enterPin: EnterPinUseCase,
    private val lock: LockUseCase,
    private val viewStateRepository: ViewStateRepository,
    private val bottomSheetRepository: BottomSheetRepository,
) : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        // Every listed case returns true even when a PIN use case fails, so BridgeEventHandler
        // stops offering the event to later handlers. Other events return false.
        when (event) {
            is BridgeEvent.SetupPin -> setupPin(localContext, event.pin, event.enableBiometrics)
            is BridgeEvent.EnterPin -> enterPin(localContext, event.payload)
            is BridgeEvent.RequestLockSdk -> lock.invoke(localContext)
            is BridgeEvent.PinViewDidMount -> viewStateRepository.setPinViewDidMount(true)
            is BridgeEvent.OpenBottomSheet -> bottomSheetRepository.openBottomSheet.value = event.payload
            is BridgeEvent.CloseBottomSheet -> bottomSheetRepository.openBottomSheet.value = null
            else -> return false
        }
        return true
    }
}
