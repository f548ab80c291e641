/*
 * Legal information made of a version number and an optional data privacy URL.
 */
package at.privatra.sdk.token

data class BCLegal(val version: Int, val dataPrivacyUrl: String?)
