/*
 * Declares a permission service interface and its implementation. The implementation holds an
 * optional fragment plus the user and settings repositories, and declares no members beyond these.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.permission

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository

interface PermissionService

class PermissionServiceImpl(
    private val fragment: Fragment?,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository,
) : PermissionService
