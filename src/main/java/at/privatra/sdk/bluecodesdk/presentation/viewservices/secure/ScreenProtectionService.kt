/*
 * Holds the host activity and settings repository for screen protection; declares nothing more.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.secure

import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

class ScreenProtectionService(private val activity: FragmentActivity, private val settingsRepository: SettingsRepository)
