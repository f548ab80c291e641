/*
 * Function object that writes each given BCUiError to Timber at error level.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import timber.log.Timber

internal object ErrorLogger : (BCUiError) -> Unit {
    override fun invoke(error: BCUiError) {
        Timber.e(error)
    }
}
