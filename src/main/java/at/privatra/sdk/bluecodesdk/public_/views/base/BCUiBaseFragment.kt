/*
 * BCUiPrivatraFragment extends this open Fragment subclass, which adds no members.
 */
package at.privatra.sdk.bluecodesdk.public_.views.base

import androidx.fragment.app.Fragment

open class BCUiBaseFragment : Fragment()
