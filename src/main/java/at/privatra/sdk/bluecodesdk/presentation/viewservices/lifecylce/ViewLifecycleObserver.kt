/*
 * Declares an observer that holds the view state repository and has no members.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce

import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository

class ViewLifecycleObserver(private val viewStateRepository: ViewStateRepository)
