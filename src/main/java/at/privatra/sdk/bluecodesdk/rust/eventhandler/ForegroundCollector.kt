/*
 * Reacts to app foreground and background changes by driving the main web bridge through
 * NativeJsBridge calls. Each emitted Boolean goes to one handler, which does nothing while no main
 * bridge exists. Entering the foreground pushes the host config, shows the pin view, then starts
 * collectors on the handler's scope that hand over ready-state, merchant-suggestion and
 * push-notification work whenever the main web view reports ready. Leaving the foreground locks
 * the SDK and tidies biometric and bottom-sheet state before telling the web side.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Collects foreground flags, where true means the app came to the foreground and false means it
 * went to the background.
 */
internal class ForegroundCollector(private val handler: LifecycleHandler) : FlowCollector<Boolean> {
    // The ready-collectors of the last foreground, cancelled when the next one starts new ones
    private val readyJobs = mutableListOf<Job>()

    override suspend fun emit(value: Boolean) {
        handleForegroundChange(value)
    }

    private suspend fun handleForegroundChange(foreground: Boolean) {
        // Without a main bridge there is nothing to notify, so the change is dropped and no
        // collectors are started.
        val nativeBridge = DependencyProvider.getBridgeEventHandler().mainBridgeOrNull
            ?: return
        when (foreground) {
            true -> {
                NativeJsBridge.setSdkHostConfig(
                    nativeBridge.bridge, handler.sdk.sdkHostConfig.toJson()
                )
                NativeJsBridge.navigateToPinView(nativeBridge.bridge)
                // Pending work is delivered once the main web view reports it is ready
                readyJobs.forEach { it.cancel() }
                readyJobs.clear()
                // These jobs keep collecting after the app goes to the background; only the next
                // foreground cancels and replaces them.
                readyJobs += handler.scope.launch {
                    handler.pinViewState.mainWebViewIsReady.filter { it }
                        .collect(WebViewReadyCollector(handler, nativeBridge))
                }
                readyJobs += handler.scope.launch {
                    handler.pinViewState.mainWebViewIsReady.filter { it }
                        .collect(MerchantSuggestionCollector(handler, nativeBridge))
                }
                readyJobs += handler.scope.launch {
                    handler.pinViewState.mainWebViewIsReady.filter { it }.collect {
                        // The notification is cleared before it is forwarded, so a later ready
                        // emission does not deliver it a second time.
                        handler.appState.config.remotePushNotification?.let {
                            handler.appState.clearRemotePushNotification()
                            NativeJsBridge.didReceiveRemotePushNotification(
                                nativeBridge.bridge,
                                it.toDto().toJson()
                            )
                        }
                    }
                }
                NativeJsBridge.applicationDidEnterForeground(nativeBridge.bridge)
            }
            else -> {
                // Reads isUnlocked before lock() so the mount flag reflects the state the user
                // left in, e.g. an unlocked SDK sets it to false.
                handler.pinViewState.setPinViewDidMount(!handler.sdk.isUnlocked)
                handler.sdk.lock()
                // An unfinished biometric activation is abandoned and biometrics are switched off.
                if (handler.biometrics.activateBiometricsOngoing) {
                    handler.biometrics.activateBiometricsOngoing = false
                    handler.biometrics.useBiometrics = false
                }
                // The bottom sheet is closed only when neither onboarding nor a mini app may be
                // resumed.
                if (!handler.appState.allowResumeOnboarding && !handler.appState.allowResumeMiniApp) {
                    handler.bridgeEventHandler.handleEvent(
                        nativeBridge,
                        BridgeEvent.CloseBottomSheet
                    )
                }
                NativeJsBridge.applicationWillEnterBackground(nativeBridge.bridge)
                // Sent after lock(), so the web side receives the unlocked state as it is after
                // locking.
                NativeJsBridge.setSdkUnlocked(nativeBridge.bridge, handler.sdk.isUnlocked)
            }
        }
    }
}
