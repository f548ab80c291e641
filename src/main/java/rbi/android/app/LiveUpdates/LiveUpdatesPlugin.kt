/*
 * An empty Capacitor plugin registered under the name LiveUpdates.
 */
package rbi.android.app.LiveUpdates

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "LiveUpdates")
class LiveUpdatesPlugin : Plugin()
