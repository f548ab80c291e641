/*
 * Declares a brightness service that holds a fragment and the settings repository and has no
 * members of its own.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

class ScreenBrightnessService(private val fragment: Fragment, private val settingsRepository: SettingsRepository)
