/*
 * Declares a location service interface with no members and an implementation that holds a context
 * and a coroutine scope.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.location

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface LocationService

class LocationServiceImpl(private val context: Context, private val coroutineScope: CoroutineScope) : LocationService
