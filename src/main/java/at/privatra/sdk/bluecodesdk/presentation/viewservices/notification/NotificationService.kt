/*
 * Declares a notification service interface and an implementation, neither with members.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.notification

interface NotificationService

class NotificationServiceImpl : NotificationService
