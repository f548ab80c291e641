/*
 * Declares a repository interface with no members and an implementation that adds none.
 */
package at.privatra.sdk.bluecodesdk.business.notification

interface NotificationRepository

class NotificationRepositoryImpl : NotificationRepository
