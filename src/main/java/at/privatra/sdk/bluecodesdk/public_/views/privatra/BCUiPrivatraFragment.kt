/*
 * Builds the SDK's main screen in code and wires it to the view model and the bridge. onCreateView
 * stacks a hidden header container, a JavaScript-enabled web view taking the remaining height, and
 * a hidden footer container. onViewCreated places the host's header and footer fragments, opens a
 * new bridge and registers it as the main one. It then makes each container's visibility follow a
 * view-model flow. onDestroyView clears the main bridge again.
 */
package at.privatra.sdk.bluecodesdk.public_.views.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.bluecodesdk.injection.BCUiPrivatraViewModelFactory
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.annotation.KoinInternalApi

/**
 * The SDK's main screen: the host's custom header, the main web view with its bridge, and the
 * host's custom footer. Header and footer show while the bridge has them mounted and visible.
 */
class BCUiPrivatraFragment : BCUiBaseFragment(), KoinComponent {
    private val providerRepository: ProviderRepository by inject()
    private val bridgeEventHandler: BridgeEventHandler by inject()
    /**
     * These ids are generated per fragment instance; onCreateView assigns them to the containers,
     * and onViewCreated finds the containers again through them.
     */
    private val headerId = View.generateViewId()
    private val footerId = View.generateViewId()

    companion object {
        fun createInstance(): BCUiPrivatraFragment = BCUiPrivatraFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = headerId; isVisible = false }, MATCH_PARENT, WRAP_CONTENT)
            // Height 0 with weight 1 lets the web view fill whatever space the wrap-content header
            // and footer leave.
            addView(WebView(context).apply { settings.javaScriptEnabled = true }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(FrameLayout(context).apply { id = footerId; isVisible = false }, MATCH_PARENT, WRAP_CONTENT)
        }
    }

    @OptIn(KoinInternalApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel: BCUiPrivatraViewModel = BCUiPrivatraViewModelFactory.create(getKoin().scopeRegistry.rootScope, parametersOf())
        // Without a layout provider no transaction runs, and a null header or footer leaves its
        // container empty. commitNow attaches the fragments synchronously, before the bridge
        // opens.
        providerRepository.customLayoutProvider?.let { provider ->
            childFragmentManager.beginTransaction().apply {
                provider.customHeader?.let { replace(headerId, it) }
                provider.customFooter?.let { replace(footerId, it) }
            }.commitNow()
        }
        // Assigning the bridge also resets mainWebViewIsReady to false in BridgeEventHandler.
        // Readiness then waits for this bridge's main-resource subscriptions.
        bridgeEventHandler.mainBridgeOrNull = NativeJsBridge.open()
        follow(viewModel.headerViewIsVisible, view.requireViewById<View>(headerId))
        follow(viewModel.footerViewIsVisible, view.requireViewById<View>(footerId))
    }

    /**
     * The collector runs in the view lifecycle scope, so it ends when the view is destroyed; a
     * recreated view gets new collectors from onViewCreated.
     */
    private fun follow(visible: StateFlow<Boolean>, container: View) {
        viewLifecycleOwner.lifecycleScope.launch { visible.collect { container.isVisible = it } }
    }

    override fun onDestroyView() {
        // Clearing the bridge also sets mainWebViewIsReady to false. Later events then use their
        // own bridge as the main context.
        bridgeEventHandler.mainBridgeOrNull = null
        super.onDestroyView()
    }
}
