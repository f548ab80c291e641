/*
 * Static helpers around the location permission for geofencing. isEnabled reads a boolean
 * resource. checkForLocationPermission asks for fine and coarse location together when fine
 * location is missing. handleOnRequestPermissionsResult matches the answer to that request by its
 * request code and only logs the outcome.
 */
package rbi.android.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Geofencing's location permission: checked at launch when the app enables geofences, and
 * requested when missing.
 */
public final class Geofences {
    /**
     * Request code that ties the permission request to its answer in
     * handleOnRequestPermissionsResult.
     */
    static final int LOCATION_PERMISSION_REQUEST = 7301;
    private static final String TAG = "Geofences";

    private Geofences() {}

    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.geofences_enabled);
    }

    public static void checkForLocationPermission(Activity activity, Context context) {
        // Only fine location is checked: once it is granted, nothing is requested, whatever the
        // state of coarse location.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            }, LOCATION_PERMISSION_REQUEST);
        }
    }

    /** Takes every permission result and acts only on its own request. */
    public static void handleOnRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) {
            return;
        }
        // Only the first entry, fine location, decides; an empty array, as after a cancelled
        // request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, granted ? "Location permission granted" : "Location permission denied, geofences stay off");
    }
}
