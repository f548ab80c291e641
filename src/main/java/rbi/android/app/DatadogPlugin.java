/*
 * Starts Datadog crash reporting, RUM, WebView tracking and tracing when the plugin config has
 * enabled set, and lets the web layer change tracking consent at runtime. setTrackingConsent
 * stores the chosen consent string in the activity's private preferences under DD_CONSENT_KEY.
 * initializeDatadog reads that value on the next load, so consent given in one run applies from
 * the start of the next. getTrackingConsent and getLogLevel map config strings onto SDK constants,
 * and each falls back to a default for unknown input.
 */
package rbi.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.datadog.android.Datadog;
import com.datadog.android.DatadogSite;
import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.privacy.TrackingConsent;
import com.datadog.android.rum.Rum;
import com.datadog.android.rum.RumConfiguration;
import com.datadog.android.trace.AndroidTracer;
import com.datadog.android.trace.Trace;
import com.datadog.android.trace.TraceConfiguration;
import com.datadog.android.webview.WebViewTracking;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginConfig;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.opentracing.util.GlobalTracer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@CapacitorPlugin(name = "DatadogPlugin")
public class DatadogPlugin extends Plugin {

    private static final String TAG = "RbiDatadogPlugin";
    private static final String DD_CONSENT_KEY = "DatadogTrackingConsent";
    private PluginConfig config;

    @Override
    public void load() {
        config = getConfig();
        Log.d(TAG, String.format("Using following config %s", config.getConfigJSON().toString()));

        // Off by default: without enabled set to true, no Datadog component is initialized in
        // load.
        if (config.getBoolean("enabled", false)) {
            initializeDatadog();
        }
    }

    @PluginMethod
    public void setTrackingConsent(PluginCall call) {
        // Defaults to an empty string when the key is absent; an empty or unknown value maps to
        // PENDING and is still saved.
        String trackingConsentValue = call.getString("trackingConsent", "");

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        if (trackingConsentValue == null) {
            call.reject("trackingConsent cannot be null");
            return;
        }

        TrackingConsent trackingConsent = getTrackingConsent(trackingConsentValue);
        // getTrackingConsent never returns null, so every non-null value is applied and saved.
        if (trackingConsent != null) {
            Datadog.setTrackingConsent(trackingConsent);
            // Saved so that initializeDatadog() can restore the consent on the next app start
            editor.putString(DD_CONSENT_KEY, trackingConsentValue);
            editor.apply();
        }
        call.resolve();
    }

    private void initializeDatadog() {
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // "pending" is used until setTrackingConsent has saved a value, so the first run starts
        // with PENDING consent.
        String currentConsent = sharedPref.getString(DD_CONSENT_KEY, "pending");

        // An empty or unrecognized logLevel yields ERROR.
        int verbosity = getLogLevel(config.getString("logLevel", ""));
        TrackingConsent consent = getTrackingConsent(currentConsent);

        // The build flavor is reported as the variant, for example "bkPrivatra"; the site is fixed
        // to EU1.
        Configuration configuration =
                new Configuration.Builder(
                        config.getString("androidClientToken"),
                        config.getString("env", "dev"),
                        BuildConfig.FLAVOR
                )
                        .setCrashReportsEnabled(true)
                        .useSite(DatadogSite.EU1)
                        .build();


        // The core SDK is initialized before Rum, WebViewTracking and Trace are enabled below.
        Datadog.initialize(getContext(), configuration, consent);
        Datadog.setVerbosity(verbosity);

        // Only the host of the bridge's local URL is allowed, so WebView tracking covers pages the
        // app serves itself; a malformed URL leaves the list empty and is only logged.
        List<String> webViewHosts = new ArrayList<>();
        try {
            URL url = new URL(getBridge().getLocalUrl());
            String host = url.getHost();
            Log.d(TAG, String.format("Adding app host %s to allowed hosts.", host));
            webViewHosts.add(host);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.toString());
        }

        // sessionSampleRate defaults to 0 when absent, so no sessions are sampled without that
        // key.
        RumConfiguration rumConfig = new RumConfiguration.Builder(config.getString("androidRumAppId"))
                .trackUserInteractions()
                .trackLongTasks()
                .setSessionSampleRate(config.getInt("sessionSampleRate", 0))
                .build();
        Rum.enable(rumConfig);
        WebViewTracking.enable(getBridge().getWebView(), webViewHosts);
        Trace.enable(new TraceConfiguration.Builder().build());
        // registerIfAbsent keeps any tracer that is already registered globally.
        GlobalTracer.registerIfAbsent(new AndroidTracer.Builder().build());
    }

    /**
     * Matching is case-sensitive; "granted" and "notGranted" map to their constants, and every
     * other value, including "pending", gives PENDING.
     */
    private TrackingConsent getTrackingConsent(String currentConsent) {
        if (currentConsent.equals("granted")) {
            return TrackingConsent.GRANTED;
        } else if (currentConsent.equals("notGranted")) {
            return TrackingConsent.NOT_GRANTED;
        } else if (currentConsent.equals("pending")) {
            return TrackingConsent.PENDING;
        }

        return TrackingConsent.PENDING;
    }

    /**
     * Matching ignores case, so "Debug" gives DEBUG; unknown values fall back to ERROR.
     */
    private int getLogLevel(String logLevel) {
        if (logLevel.equalsIgnoreCase("verbose")) {
            return android.util.Log.VERBOSE;
        } else if (logLevel.equalsIgnoreCase("debug")) {
            return android.util.Log.DEBUG;
        } else if (logLevel.equalsIgnoreCase("info")) {
            return android.util.Log.INFO;
        } else if (logLevel.equalsIgnoreCase("warn")) {
            return android.util.Log.WARN;
        } else if (logLevel.equalsIgnoreCase("error")) {
            return android.util.Log.ERROR;
        }

        return android.util.Log.ERROR;
    }
}
