/*
 * Bridges web-layer analytics calls to an Amplitude client. load reads apiKey and serverZone from
 * the plugin config and builds the client only when both are present. Each plugin method then
 * forwards events, user identity, opt-out changes or session queries to that client and resolves
 * the call. Incoming JS objects are turned into plain maps by getHashMapFromJsObject, and
 * setUserIdentifyAttributes copies their entries onto an Identify. identify also hands a non-empty
 * customer ID to Braze and to whichever attribution provider the attribution_provider string
 * resource names.
 */
package rbi.android.app;

import android.util.Log;

import com.amplitude.android.Amplitude;
import com.amplitude.android.Configuration;
import com.amplitude.android.events.BaseEvent;
import com.amplitude.android.events.Identify;
import com.amplitude.core.ServerZone;
import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginConfig;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.branch.referral.Branch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

@CapacitorPlugin(name = "AmplitudeProviderPlugin")
public class AmplitudeProviderPlugin extends Plugin implements ICdpProvider {
    private static final String TAG = "AmplitudeProviderPlugin";
    /**
     * Null until loadCdp runs; every plugin method below dereferences it, so each one requires
     * loadCdp to have run first.
     */
    private com.amplitude.android.Amplitude amplitude;
    private PluginConfig config;
    private String apiKey;
    private String serverZoneString;

    @Override
    public void load() {
        config = getConfig();
        apiKey = config.getString("apiKey", null);
        serverZoneString = config.getString("serverZone", null);
        // Both keys are required; if either is missing, no client is built here.
        if (apiKey != null && serverZoneString != null) {
            loadCdp();
        }
    }

    @Override
    public void loadCdp() {
        Log.d(TAG, "Load Amplitude Cdp");
        // When a key is absent, the defaults apply: 5000 ms between flushes and a flush queue size
        // of 10.
        Number flushIntervalMillis = config.getInt("flushIntervalMillis", 5000);
        Number flushIntervalQueue = config.getInt("flushIntervalQueue", 10);
        ServerZone serverZone = ServerZone.US;  // Default value
        // Only the exact string "EU" selects the EU zone; null, empty, lowercase "eu" or any other
        // value keeps US.
        if (!Objects.equals(serverZoneString, "") && Objects.equals(serverZoneString, "EU")) {
            serverZone = ServerZone.EU;
        }
        // This local Configuration hides the PluginConfig field for the rest of the method; the
        // field was already read above.
        Configuration config = new Configuration(apiKey, getActivity().getApplicationContext());
        config.setFlushIntervalMillis(flushIntervalMillis.intValue());
        config.setFlushQueueSize(flushIntervalQueue.intValue());
        config.setServerZone(serverZone);
        amplitude = new com.amplitude.android.Amplitude(config);
    }

    @PluginMethod
    public void track(PluginCall call) {
        String eventName = call.getString("eventName");
        Log.d(TAG, "Track method");
        // A missing eventProperties object becomes an empty map, so the event is sent with no
        // properties.
        JSObject jsObject = call.getObject("eventProperties", new JSObject());
        HashMap<String, Object> eventData = getHashMapFromJsObject(jsObject);
        BaseEvent event = new BaseEvent();
        event.setEventType(eventName);
        event.setEventProperties(eventData);
        amplitude.track(event);
        call.resolve();
    }


    @PluginMethod
    public void identify(PluginCall call) {
        Log.d(TAG, "Identify method");
        // Null when the caller omits customerId, since no default is given.
        String customerID = call.getString("customerId");

        // Extract user attributes
        JSObject userAttributes = call.getObject("userAttributes", new JSObject());
        HashMap<String, Object> userData = getHashMapFromJsObject(userAttributes);

        amplitude.setUserId(customerID);
        Identify identify = new Identify();
        identify.set("email", call.getString("email"));
        identify.set("customerId", customerID);
        // Attributes go on the same Identify after email and customerId; entries of unsupported
        // types are skipped with a warning.
        setUserIdentifyAttributes(userData, identify);
        amplitude.identify(identify);
        // Pass the customer ID to Braze
        if (!"".equals(customerID)) {
            Braze braze = Braze.getInstance(getActivity().getApplicationContext());
            if (braze != null) {
                braze.changeUser(customerID);
            }
            // Share the customer ID with the configured attribution provider
            String attributionProvider = getActivity().getResources().getString(R.string.attribution_provider);
            if (attributionProvider.equals("branch")) {
                Branch branch = Branch.getAutoInstance(getActivity().getApplicationContext());
                if (branch != null) {
                    branch.setIdentity(customerID);
                    // Branch requests carry both the Amplitude device ID and the user ID, linking
                    // the two records for the same user.
                    branch.setRequestMetadata("$amplitude_device_id", amplitude.getDeviceId());
                    branch.setRequestMetadata("$amplitude_user_id", customerID);// Share Amplitude User ID to Attribution provider
                }
            } else if (attributionProvider.equals("appsflyer")) {
                AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
                if (appsFlyerLib != null) {
                    Log.d(TAG, "initialised appsflyer instance");
                    appsFlyerLib.setCustomerIdAndLogSession(customerID, getActivity().getApplicationContext());
                }
            }
        }
        call.resolve();
    }

    @PluginMethod
    public void logout(PluginCall call) {
        Log.d(TAG, "Logout method");
        amplitude.reset();
        call.resolve();
    }

    @PluginMethod
    public void updateUserIdentity(PluginCall call) {
        Log.d(TAG, "update user identity method");
        // Unlike identify, missing fields default to empty strings, so all three properties are
        // always set, with "" in place of absent values.
        String customerId = call.getString("customerId","");
        String email = call.getString("email","");
        String other3Value = call.getString("other3","");
        amplitude.setUserId(customerId);
        Identify identify = new Identify();
        identify.set("customerId", customerId);
        identify.set("email", email);
        identify.set("other3", other3Value);
        amplitude.identify(identify);
        call.resolve();
    }

    @PluginMethod
    public String getDeviceId(PluginCall call) {
        Log.d(TAG, "getDeviceId method");
        // The web layer receives the ID as {value: deviceId}; the String return gives the same
        // value to Java callers.
        call.resolve(new JSObject().put("value", amplitude.getDeviceId()));
        return amplitude.getDeviceId();
    }

    @PluginMethod
    public String getSession(PluginCall call) {
        Log.d(TAG, "getSession method");
        // The long session ID is sent as text, for example 1700000000000 becomes "1700000000000".
        long sessionId = amplitude.getSessionId();
        call.resolve(new JSObject().put("value", Long.toString(sessionId)));
        return Long.toString(sessionId);
    }

    @PluginMethod
    public void setOptOut(PluginCall call) {
        Log.d(TAG, "setOptOut method");
        // optOut must be supplied, because the Boolean from getBoolean is unboxed here.
        boolean isOptedOut = call.getBoolean("optOut");
        // Changes the configuration of the existing client instead of rebuilding it.
        amplitude.getConfiguration().setOptOut(isOptedOut);
        call.resolve();
    }

    @PluginMethod
    public void updateUserAttributes(PluginCall call) {
        JSObject userAttributes = call.getObject("userAttributes", new JSObject());
        HashMap<String, Object> userData = getHashMapFromJsObject(userAttributes);
        // Unlike identify, this sends no user ID, email or customerId, only the given attributes.
        Identify identify = new Identify();
        setUserIdentifyAttributes(userData, identify);
        amplitude.identify(identify);
        call.resolve();
    }


    /**
     * Only String, Integer, Double and Boolean values are copied; nested objects, arrays, Long
     * values and JSON nulls match no branch and are logged and dropped.
     */
    private void setUserIdentifyAttributes(HashMap<String, Object> userData, Identify identify) {
        for (Map.Entry<String, Object> entry : userData.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                identify.set(key, (String) value);
            } else if (value instanceof Integer) {
                identify.set(key, (Integer) value);
            } else if (value instanceof Double) {
                identify.set(key, (Double) value);
            } else if (value instanceof Boolean) {
                identify.set(key, (Boolean) value);
            } else {
                Log.w(TAG, "Unsupported type for attribute: " + key);
            }
        }

    }

    /**
     * Copies each top-level key into a new map without converting values, so nested JSONObject or
     * JSONArray values pass through unchanged. A key whose lookup throws JSONException is logged
     * and left out, so the map can hold fewer entries than the object.
     */
    private HashMap<String, Object> getHashMapFromJsObject(JSObject jsObject) {
        Iterator<String> keysIterator = jsObject.keys();
        HashMap<String, Object> dataMap = new HashMap<>();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next(); // Get the next key in the JSON object
            try {
                Object value = jsObject.get(key); // Retrieve the value for the key
                dataMap.put(key, value); // Add the key-value pair to the HashMap
            } catch (JSONException e) {
                Log.e(TAG, "Failed to get an object from data", e);
            }
        }
        return dataMap;
    }
}
