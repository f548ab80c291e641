package at.privatra.sdk.token

/**
 * The legal information last fetched and the version the user accepted, kept in the token storage.
 */
internal class BCTokenSession(private val storage: BCTokenStorage) {
    fun getLegal(): BCLegal? = storage.getString(KEY_LEGAL, null)?.fromJson(BCLegal::class.java)

    fun saveLegal(legal: BCLegal) = storage.putString(KEY_LEGAL, legal.toJson())

    // -1 while no version was accepted.
    fun getLegalVersion(): Int = storage.getString(KEY_LEGAL_VERSION, null)?.toInt() ?: -1

    fun saveLegalVersion(version: Int) = storage.putString(KEY_LEGAL_VERSION, version.toString())

    private companion object {
        const val KEY_LEGAL = "legal"
        const val KEY_LEGAL_VERSION = "legal_version"
    }
}
