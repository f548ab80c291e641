package at.privatra.sdk.token

/**
 * Where the legal information is fetched from, and how its answer becomes a BCLegal.
 */
interface BCCustomLegalProvider {
    fun getLegalUrl(): String
    fun mapLegalUrlResponse(response: String): BCLegal
}
