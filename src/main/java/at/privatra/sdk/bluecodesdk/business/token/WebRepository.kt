/*
 * Declares a web repository interface with no members and an implementation that adds none.
 */
package at.privatra.sdk.bluecodesdk.business.token

interface WebRepository

class WebRepositoryImpl : WebRepository
