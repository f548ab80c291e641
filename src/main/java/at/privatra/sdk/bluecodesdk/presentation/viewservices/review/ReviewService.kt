/*
 * Declares a review service interface and an implementation, neither with members.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.review

interface ReviewService

class ReviewServiceImpl : ReviewService
