/*
 * Hosts the Capacitor web app as its main activity and wires native SDKs around it, driven by
 * string resources. Custom plugins are registered before the bridge is built, and then the bridge
 * gets its web view client and the content view gets system-bar padding. Braze and AppsFlyer start
 * only when isAmplitudeCdpEnabled holds. onStart turns on mParticle push, and permission results
 * go both to Geofences and to the mParticle push-token logging.
 */
package rbi.android.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.mparticle.MParticle;

import java.util.Arrays;

import rbi.android.app.LiveUpdates.LiveUpdatesPlugin;

public class MainActivity extends BridgeActivity {
	final static String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Plugins must be registered before super.onCreate, because BridgeActivity builds the
		// bridge there; getBridge() is used only after that call.
		registerCustomPlugins();
		super.onCreate(savedInstanceState);
		// Lets content draw under the status and navigation bars, which is why the insets listener
		// below pads the content view back.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		useRbiWebViewClient();

		if (isAmplitudeCdpEnabled()) {
			initializeBrazePushNotifications();

			initializeAppsFlyer();
		}

		ViewCompat.setOnApplyWindowInsetsListener(
			getBridge().getActivity().findViewById(android.R.id.content),
			(v, insets) -> {
				// Padding equals the system bar sizes, e.g. a top inset of 24 and a bottom of 48
				// give padding (0, 24, 0, 48); the insets are returned unconsumed so child views
				// still receive them.
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(
					systemBars.left,  //LEFT
					systemBars.top,
					systemBars.right, //RIGHT
					systemBars.bottom //BOTTOM
				);
				return insets;
			}
		);

		if (Geofences.isEnabled(getApplicationContext()))
			Geofences.checkForLocationPermission(this, getApplicationContext());

		WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not just the first, and only when the resource is exactly
		// "mparticle"; if mParticle is not initialised, the call is skipped.
		if (getString(R.string.push_notification_provider).equals("mparticle")){
			String gcmDefaultSenderId = getString(R.string.gcm_defaultSenderId);
			MParticle mParticleInstance = MParticle.getInstance();
			if (mParticleInstance != null) {
				mParticleInstance.Messaging().enablePushNotifications(gcmDefaultSenderId);
			}
		}
	}

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest intent rather than
        // the launch one.
        setIntent(intent);
    }

	@SuppressWarnings("all")
	private void registerPushOnMparticle(String[] permissions, int[] grantResults){
		String registeredPushToken = Braze.getInstance(getApplicationContext()).getRegisteredPushToken();
		// The push token is logged only if it is non-null and non-empty and an mParticle instance
		// exists.
		boolean shallLogPushRegistration = registeredPushToken != null && !registeredPushToken.isEmpty() && MParticle.getInstance() != null;

		// Acts only on requests that include notification permission; a single non-granted result,
		// even for another permission in the same request, stops the logging.
		if (Arrays.asList(permissions).contains(POST_NOTIFICATIONS)) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED){
					return;
				}
			}

			if (shallLogPushRegistration){
				String gcmDefaultSenderId = getString(R.string.gcm_defaultSenderId);
				MParticle.getInstance().logPushRegistration(registeredPushToken, gcmDefaultSenderId);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both handlers receive every permission result: Geofences is given the request code,
		// while the push logging filters by permission name.
		Geofences.handleOnRequestPermissionsResult(this, requestCode, grantResults);
		registerPushOnMparticle(permissions, grantResults);
	}

	/**
	 * True only for provider "amplitude", environment "development" and a stage other than "prod";
	 * amplitude/development/prod gives false.
	 */
	private boolean isAmplitudeCdpEnabled() {
		String cdpProvider = getString(R.string.cdp_provider);
		String cdpProviderEnv = getString(R.string.cdp_provider_env);
		String appConfigStage = getString(R.string.appConfigStage);

		boolean isAmplitudeProvider = "amplitude".equals(cdpProvider);
		boolean isDevelopment = "development".equals(cdpProviderEnv);

		// Ensure we're not in production environment
		return isAmplitudeProvider && isDevelopment && !appConfigStage.equals("prod");
	}

	private void registerCustomPlugins() {
		registerPlugin(DatadogPlugin.class);
		registerPlugin(MParticleProviderPlugin.class);
		registerPlugin(MParticleSessionManagerPlugin.class);
		registerPlugin(ForterWebviewIntegrationPlugin.class);
		registerPlugin(FirebasePerformancePlugin.class);
		registerPlugin(GooglePayPlugin.class);
		registerPlugin(LiveUpdatesPlugin.class);
		registerPlugin(MParticleConsentStatePlugin.class);

		if (isAmplitudeCdpEnabled()) {
			registerPlugin(AmplitudeProviderPlugin.class);
		}

		registerPlugin(BrazePlugin.class);

		// Login plugins are registered only when their client IDs are non-empty resources.
		if (!TextUtils.isEmpty(getString(R.string.facebook_app_id))) {
			registerPlugin(FacebookLoginPlugin.class);
		}

		if (!TextUtils.isEmpty(getString(R.string.server_client_id))) {
			registerPlugin(GoogleLoginPlugin.class);
		}
	}

	private void useRbiWebViewClient() {
		Bridge bridge = this.getBridge();
		bridge.setWebViewClient(new RbiWebViewClient(bridge));
	}

	private void initializeBrazePushNotifications() {
		if (!isAmplitudeCdpEnabled()) {
			return;
		}
		String brazeApiKeyFromStringsXml = getString(R.string.com_braze_api_key);
		String brazeGcmSenderIdFromStringsXml = getString(R.string.com_braze_firebase_cloud_messaging_sender_id);
		String brazeEndpointFromStringsXml = getString(R.string.com_braze_custom_endpoint);

		// Braze is configured here only if the API key, sender ID and endpoint are all non-empty;
		// otherwise this method leaves it unconfigured.
		if (!TextUtils.isEmpty(brazeApiKeyFromStringsXml) && !TextUtils.isEmpty(brazeGcmSenderIdFromStringsXml) && !TextUtils.isEmpty(brazeEndpointFromStringsXml)) {
			Braze.configure(this,
				new BrazeConfig.Builder()
					.setApiKey(brazeApiKeyFromStringsXml)
					.setIsFirebaseCloudMessagingRegistrationEnabled(true)
					.setCustomEndpoint(brazeEndpointFromStringsXml)
					.setFirebaseCloudMessagingSenderIdKey(brazeGcmSenderIdFromStringsXml)
					.build());
		}
	}

	private void initializeAppsFlyer() {
		Boolean isAppsFlyerAttributionProvider = getString(R.string.attribution_provider).equals("appsflyer");
		String appsflyerDevKey = getString(R.string.appsflyer_dev_key);
		if (!isAmplitudeCdpEnabled() || !isAppsFlyerAttributionProvider || appsflyerDevKey == null) {
			return;
		}

		AppsFlyerLib.getInstance().init(appsflyerDevKey,null, MainActivity.this);
		// Set before start so the SDK holds back launch reporting until a customer user ID is set.
		AppsFlyerLib.getInstance().waitForCustomerUserId(true);
		AppsFlyerLib.getInstance().start(MainActivity.this);
	}
}
