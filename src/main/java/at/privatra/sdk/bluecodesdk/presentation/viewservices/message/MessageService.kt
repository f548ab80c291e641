/*
 * Declares a message service interface with no members and an implementation that holds a
 * fragment.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

import androidx.fragment.app.Fragment

interface MessageService

class MessageServiceImpl(private val fragment: Fragment) : MessageService
