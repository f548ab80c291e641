/*
 * Declares a locale provider that holds an activity and has no members.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.locale

import androidx.fragment.app.FragmentActivity

class LocaleProvider(private val activity: FragmentActivity)
