/*
 * Tells whether the current configuration is in night mode by masking uiMode down to its night
 * bits.
 */
package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.content.Context
import android.content.res.Configuration

val Context.isDarkMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
