package at.privatra.sdk.token

// Marks types meant for the SDK's own use although they are public.
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class BCInternalApi
