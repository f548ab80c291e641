package at.privatra.sdk.token

// Fields marked with it are left out when serialising with the package's Gson.
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Exclude
