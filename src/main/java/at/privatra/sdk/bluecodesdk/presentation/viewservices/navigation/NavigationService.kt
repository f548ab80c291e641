/*
 * Declares a navigation service interface with no members and an implementation that holds a
 * fragment and the bottom sheet repository.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository

interface NavigationService

class NavigationServiceImpl(private val fragment: Fragment, private val bottomSheetRepository: BottomSheetRepository) : NavigationService
