/*
 * Carries out approve and cancel requests for a merchant token and reports the outcome to the main
 * bridge, not the local one. Each outcome is sent as a DTO holding a success flag and the action's
 * value. Both branches log any Throwable with Timber and send a failed result instead of
 * rethrowing. Both return true whether or not the wrapper call succeeded, and any other event
 * returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.MerchantTokenConfirmationActions
import at.privatra.sdk.bluecodesdk.rust.dtos.SetMerchantTokenConfirmationResultDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import timber.log.Timber

internal class MerchantTokenHandler(val wrapper: BCWrapper) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean =
        when (event) {
            is BridgeEvent.MerchantTokenApproved -> {
                // The try also covers sending the success result. If that send throws after
                // approval succeeded, the catch sends a second result with the flag false.
                try {
                    wrapper.approveMerchantToken(event.payload.token)
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        data = SetMerchantTokenConfirmationResultDto(
                            true,
                            MerchantTokenConfirmationActions.APPROVED.value
                        ).toJson()
                    )
                } catch (e: Throwable) {
                    // Failure is reported with the same APPROVED action, so the receiver tells
                    // success from failure only by the boolean.
                    Timber.e(e, "Error Approving merchant token")
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        data = SetMerchantTokenConfirmationResultDto(
                            false,
                            MerchantTokenConfirmationActions.APPROVED.value
                        ).toJson()
                    )
                }
                // True means the event was consumed, even when the wrapper call failed.
                true
            }

            is BridgeEvent.MerchantTokenCanceled -> {
                try {
                    // The cancel branch mirrors approval, with CANCEL as the action value in both
                    // results.
                    wrapper.cancelMerchantToken(event.payload.token)
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        data = SetMerchantTokenConfirmationResultDto(
                            true,
                            MerchantTokenConfirmationActions.CANCEL.value
                        ).toJson()
                    )
                } catch (e: Throwable) {
                    Timber.e(e, "Error canceling merchant token payment")
                    // Like the approval branch, a throw while sending the success result also ends
                    // up here and sends a false result.
                    NativeJsBridge.setMerchantTokenConfirmationResult(
                        mainContext.bridge,
                        data = SetMerchantTokenConfirmationResultDto(
                            false,
                            MerchantTokenConfirmationActions.CANCEL.value
                        ).toJson()
                    )
                }
                true
            }

            else -> false
        }
}
