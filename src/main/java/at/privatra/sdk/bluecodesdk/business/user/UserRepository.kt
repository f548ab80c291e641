/*
 * Keeps user preferences in SharedPreferences under fixed keys. Every get reads the stored value
 * and every set writes through edit, so nothing is cached in memory. edit without arguments uses
 * apply, so writes reach disk asynchronously. activateBiometricsOngoing is the only value kept in
 * a plain field.
 */
package at.privatra.sdk.bluecodesdk.business.user

import android.content.SharedPreferences
import androidx.core.content.edit
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode

/** The user's choices, kept across app starts; an ongoing biometrics activation is not. */
interface UserRepository {
    var useBiometrics: Boolean
    var activateBiometricsOngoing: Boolean
    var pinHandlingMode: BCUiPinHandlingMode
    var canPlaySound: Boolean
    var canVibrate: Boolean
}

class UserRepositoryImpl(private val preferences: SharedPreferences) : UserRepository {
    /**
     * Defaults to false when the key has never been written.
     */
    override var useBiometrics: Boolean
        get() = preferences.getBoolean("useBiometrics", false)
        set(value) = preferences.edit { putBoolean("useBiometrics", value) }
    override var activateBiometricsOngoing = false
    /**
     * Stored by enum name and read back with valueOf, so a stored name that no longer matches a
     * constant makes valueOf throw. When nothing is stored, SDK is used.
     */
    override var pinHandlingMode: BCUiPinHandlingMode
        get() = BCUiPinHandlingMode.valueOf(preferences.getString("pinHandlingMode", null) ?: BCUiPinHandlingMode.SDK.name)
        set(value) = preferences.edit { putString("pinHandlingMode", value.name) }
    /**
     * Sound and vibration both default to true until a false value is stored.
     */
    override var canPlaySound: Boolean
        get() = preferences.getBoolean("canPlaySound", true)
        set(value) = preferences.edit { putBoolean("canPlaySound", value) }
    override var canVibrate: Boolean
        get() = preferences.getBoolean("canVibrate", true)
        set(value) = preferences.edit { putBoolean("canVibrate", value) }
}
