/*
 * Holds the host activity and settings repository for status bar colours; declares nothing more.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar

import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository

class StatusBarColorManager(private val activity: FragmentActivity, private val settingsRepository: SettingsRepository)
