/*
 * Routes NFC bridge events to an optional custom NFC provider and reports each outcome back
 * through the local bridge context. For every NFC request it reads
 * providerRepository.customNfcProvider at that moment and, when one is set, passes the card id
 * with a success and a failure callback. When no provider is set it answers the request straight
 * away, so each request gets a reply either way. Card info queries skip the provider and read the
 * card from the wrapper. handle returns true for the six event types it consumes and false for
 * every other event.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.NfcCardInfoDto
import at.privatra.sdk.token.BCNfcStates
import at.privatra.sdk.token.toJson

class NfcHandler(
    private val wrapper: BCWrapper,
    private val providerRepository: ProviderRepository
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.RequestSetupNfcOnboarding -> {
                val cardId = event.cardId
                // The provider is looked up on every event, so a provider set or cleared after
                // construction applies from the next request on.
                val customNfcProvider = providerRepository.customNfcProvider
                if (customNfcProvider != null) {
                    // The wrapper is told about onboarding before the provider starts it, and only
                    // when a provider exists.
                    wrapper.requestNfcOnboarding(cardId)
                    customNfcProvider.startOnboarding(
                        cardId,
                        { NativeJsBridge.nfcOnboardingSuccessful(localContext.bridge) },
                        { NativeJsBridge.nfcOnboardingFailed(localContext.bridge) }
                    )
                } else {
                    // Without a provider, onboarding fails at once instead of waiting on a
                    // callback.
                    NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                }
                return true
            }

            is BridgeEvent.RequestCancelNfcOnboarding -> {
                val cardId = event.cardId
                val customNfcProvider = providerRepository.customNfcProvider
                if (customNfcProvider != null) {
                    // Both callbacks send the same canceled notice, so the bridge sees one result
                    // whether the provider's cancel succeeds or fails.
                    customNfcProvider.cancelOnboarding(
                        cardId,
                        { NativeJsBridge.nfcOnboardingCanceled(localContext.bridge) },
                        { NativeJsBridge.nfcOnboardingCanceled(localContext.bridge) }
                    )
                } else {
                    // A cancel without a provider is reported as an onboarding failure, not as a
                    // cancel.
                    NativeJsBridge.nfcOnboardingFailed(localContext.bridge)
                }
                return true
            }

            is BridgeEvent.RequestNfcPayment -> {
                val cardId = event.cardId
                val customNfcProvider = providerRepository.customNfcProvider
                if (customNfcProvider != null) {
                    // The first callback reports that the payment started, and the second reports
                    // it as canceled.
                    customNfcProvider.startPayment(
                        cardId,
                        { NativeJsBridge.didStartNfcPayment(localContext.bridge) },
                        { NativeJsBridge.didCancelNfcPayment(localContext.bridge) }
                    )
                } else {
                    NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                }
                return true
            }

            is BridgeEvent.RequestCancelNfcPayment -> {
                val cardId = event.cardId
                val customNfcProvider = providerRepository.customNfcProvider
                if (customNfcProvider != null) {
                    customNfcProvider.cancelPayment(
                        cardId,
                        { NativeJsBridge.didCancelNfcPayment(localContext.bridge) },
                        { NativeJsBridge.didCancelNfcPayment(localContext.bridge) }
                    )
                } else {
                    NativeJsBridge.didCancelNfcPayment(localContext.bridge)
                }
                return true
            }

            is BridgeEvent.RequestRemoveNfcPayment -> {
                val cardId = event.cardId
                val customNfcProvider = providerRepository.customNfcProvider
                if (customNfcProvider != null) {
                    // Success and failure both report removal, and the branch without a provider
                    // reports removal too.
                    customNfcProvider.removeOnboardedContract(
                        cardId,
                        { NativeJsBridge.didRemoveNfcPayment(localContext.bridge) },
                        { NativeJsBridge.didRemoveNfcPayment(localContext.bridge) }
                    )
                } else {
                    NativeJsBridge.didRemoveNfcPayment(localContext.bridge)
                }
                return true
            }

            is BridgeEvent.RequestNfcCardInfo -> {
                val cardId = event.cardId
                // The card comes from the wrapper's online cards, not from the provider.
                val card = wrapper.findOnlineCard(cardId)
                // If no card matches the id, the reply still goes out, with state SETUP and
                // supported set to false.
                val state = card?.nfcState ?: BCNfcStates.SETUP
                val supported = card?.isNfcPaymentSupported ?: false
                // The reply echoes the requested card id even when no card was found.
                val dto = NfcCardInfoDto(event.cardId, state, supported)
                NativeJsBridge.setNfcCardInfo(localContext.bridge, dto.toJson())
                return true
            }

            else -> return false
        }
    }
}
