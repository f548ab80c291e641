/*
 * Exposes the Privatra SDK to the web layer. load sets production mode from config, and the plugin
 * methods open the Privatra screen, initialize, close or reset the SDK, query its state, turn on
 * custom layout, header and footer flags, and set the deep link. The PrivatraWrapper is static and
 * created lazily by getInitializedPrivatraWrapper, which also calls initPrivatra. As a result,
 * whichever of initPrivatra, closePrivatra or resetPrivatra runs first does the initialization
 * once for the process. Status queries go straight to static companion methods and never create
 * the wrapper.
 */
package rbi.android.app;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginConfig;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "PrivatraPlugin")
public class PrivatraPlugin extends Plugin {

    /**
     * Shared by all plugin instances and kept for the life of the process once created.
     */
    private static PrivatraWrapper privatraWrapper;

    @Override
    public void load() {
        PluginConfig config = getConfig();
        boolean isProduction = config.getBoolean("isProduction", false);
        // Falls back to non-production when isProduction is absent.
        PrivatraWrapper.Companion.setIsProductive(isProduction);
    }

    private PrivatraWrapper getInitializedPrivatraWrapper() {
        // initPrivatra runs only when the wrapper is first created, using the bridge activity's
        // Application.
        if (privatraWrapper == null) {
            privatraWrapper = new PrivatraWrapper();
            privatraWrapper.initPrivatra(getBridge().getActivity().getApplication());
        }

        return privatraWrapper;
    }

    @PluginMethod
    public void showPrivatra(PluginCall call) {
        actualShow();
        call.resolve();
    }

    /**
     * Does not initialize the shared wrapper; the new activity launches its fragment through its
     * own fresh PrivatraWrapper.
     */
    public void actualShow() {
        Intent intent = new Intent(getContext(), PrivatraActivity.class);
        bridge.getActivity().startActivity(intent);
    }

    @PluginMethod
    public void initPrivatra(PluginCall call) {
        getInitializedPrivatraWrapper();
        call.resolve();
    }

    @PluginMethod
    public void closePrivatra(PluginCall call) {
        getInitializedPrivatraWrapper().closePrivatra();
        call.resolve();
    }

    @PluginMethod
    public void isPrivatraLinked(PluginCall call) {
        boolean isPrivatraLinked = PrivatraWrapper.Companion.isPrivatraLinked();
        call.resolve(new JSObject().put("value", isPrivatraLinked));
    }

    @PluginMethod
    public void verifyIsSdkRegistered(PluginCall call) {
        boolean isSdkRegistered = PrivatraWrapper.verifyIsSdkRegistered();

        JSObject result = new JSObject();
        result.put("isSdkRegistered", isSdkRegistered);

        call.resolve(result);
    }

    @PluginMethod
    public void verifyOnBoardedCards(PluginCall call) {
        // The call is resolved or rejected later, when the future completes; on failure the
        // Throwable is cast to Exception for reject.
        PrivatraWrapper.verifyOnBoardedCardsFuture().thenAccept(hasOnboardedCards -> {
            JSObject result = new JSObject();
            result.put("hasOnboardedCards", hasOnboardedCards);
            call.resolve(result);
        }).exceptionally(throwable -> {
            call.reject("Failed to verify onboarded cards", (Exception) throwable);
            return null;
        });
    }

    @PluginMethod
    public void verifyPrivatraInitialized(PluginCall call) {
        boolean isSdkInitialized = InitSDK.Companion.isInitialized();

        JSObject result = new JSObject();
        result.put("isSdkInitialized", isSdkInitialized);

        call.resolve(result);
    }

    @PluginMethod
    public void enableCustomLayoutProvider(PluginCall call) {
        // Each enable method takes no arguments and sets a static flag on the wrapper's companion
        // to true.
        PrivatraWrapper.Companion.setEnableCustomLayoutProvider(true);
        call.resolve();
    }

    @PluginMethod
    public void enableCustomHeader(PluginCall call) {
        PrivatraWrapper.Companion.setEnableCustomHeader(true);
        call.resolve();
    }

    @PluginMethod
    public void enableCustomFooter(PluginCall call) {
        PrivatraWrapper.Companion.setEnableCustomFooter(true);
        call.resolve();
    }

    @PluginMethod
    public void resetPrivatra(PluginCall call) {
        getInitializedPrivatraWrapper().resetPrivatra();
        call.resolve();
    }

    @PluginMethod
    public void isPrivatraViewVisible(PluginCall call) {
        Boolean isPrivatraViewVisible = InitSDK.Companion.checkIfVisible();

        JSObject result = new JSObject();
        result.put("isPrivatraViewVisible", isPrivatraViewVisible);

        call.resolve(result);
    }

    @PluginMethod
    public void setPrivatraDeeplink(PluginCall call) {
        String deepLinkUrl = call.getString("deepLinkUrl");

        // A missing deepLinkUrl rejects the call and leaves the stored URL scheme unchanged.
        if (deepLinkUrl == null) {
            call.reject("Deeplink URL is null");
            return;
        }

        InitSDK.Companion.setUrlScheme(deepLinkUrl);
        call.resolve();
    }
}
