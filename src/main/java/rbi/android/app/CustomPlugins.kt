/*
 * Declares nine Capacitor plugin classes, each an empty subclass of Plugin with a name on its
 * CapacitorPlugin annotation. None adds plugin methods of its own, so each class only supplies the
 * name under which Capacitor can register it.
 */
package rbi.android.app

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

// Plugins the web app expects to find registered; their native sides are not part of this app.

@CapacitorPlugin(name = "MParticleProviderPlugin")
class MParticleProviderPlugin : Plugin()

@CapacitorPlugin(name = "MParticleSessionManagerPlugin")
class MParticleSessionManagerPlugin : Plugin()

@CapacitorPlugin(name = "MParticleConsentStatePlugin")
class MParticleConsentStatePlugin : Plugin()

@CapacitorPlugin(name = "ForterWebviewIntegrationPlugin")
class ForterWebviewIntegrationPlugin : Plugin()

@CapacitorPlugin(name = "FirebasePerformancePlugin")
class FirebasePerformancePlugin : Plugin()

@CapacitorPlugin(name = "GooglePayPlugin")
class GooglePayPlugin : Plugin()

@CapacitorPlugin(name = "BrazePlugin")
class BrazePlugin : Plugin()

@CapacitorPlugin(name = "FacebookLoginPlugin")
class FacebookLoginPlugin : Plugin()

@CapacitorPlugin(name = "GoogleLoginPlugin")
class GoogleLoginPlugin : Plugin()
