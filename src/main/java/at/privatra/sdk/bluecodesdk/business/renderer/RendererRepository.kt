/*
 * Keeps the host's chosen render type, its layout and the custom content for each content type,
 * and sends them to the main bridge as JSON. Each setter stores its value first and then calls the
 * matching push method. A push method returns quietly when no main bridge exists. Because the
 * values stay stored, the push methods can be called again later to replay the same state to a
 * newly created main bridge.
 */
package at.privatra.sdk.bluecodesdk.business.renderer

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderLayoutType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.RenderTypeDto
import at.privatra.sdk.bluecodesdk.rust.dtos.RendererCustomContentDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/**
 * Remembers the renderer the host chose and its custom content, and pushes them to the main
 * bridge: at once when one is live, and again whenever a main web view comes up.
 */
class RendererRepository {
    private var renderType: BCUiRenderType? = null
    private var layoutType: BCUiRenderLayoutType? = null
    /**
     * Keyed by content type. A second call for the same type replaces the content but keeps the
     * entry's first insertion position, and LinkedHashMap replays entries in that order.
     */
    private val customContent = LinkedHashMap<BCUiRendererCustomContentType, String>()
    /**
     * These flags are read only when a render type is pushed. Changing them sends nothing until
     * setLastUsedRenderType runs again.
     */
    var classicTabEnabled: Boolean = true
    var suggestionTabEnabled: Boolean = true

    fun setRenderType(type: BCUiRenderType, layoutType: BCUiRenderLayoutType?) {
        renderType = type
        this.layoutType = layoutType
        setLastUsedRenderType()
    }

    fun setRendererCustomContent(customContentType: BCUiRendererCustomContentType, content: String) {
        customContent[customContentType] = content
        setLastUsedRendererCustomContent()
    }

    fun setLastUsedRenderType() {
        // Nothing is sent until setRenderType has been called at least once, even when a bridge
        // exists.
        val type = renderType ?: return
        val bridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull ?: return
        NativeJsBridge.setRenderType(bridge.bridge, RenderTypeDto(type, layoutType, classicTabEnabled, suggestionTabEnabled).toJson())
    }

    fun setLastUsedRendererCustomContent() {
        // Every stored entry is sent again on each call, not just the newest one. With no entries
        // stored, the loop sends nothing.
        val bridge = DependencyProvider.bridgeEventHandler.mainBridgeOrNull ?: return
        customContent.forEach { (type, content) ->
            NativeJsBridge.setRendererCustomContent(bridge.bridge, RendererCustomContentDto(type, content).toJson())
        }
    }
}
