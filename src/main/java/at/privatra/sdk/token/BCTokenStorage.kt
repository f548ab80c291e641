/*
 * A string key-value store that the token manager and session read and write; putStrings takes
 * several pairs in one call.
 */
package at.privatra.sdk.token

internal interface BCTokenStorage {
    fun containsKey(key: String): Boolean
    fun getString(key: String, defaultValue: String?): String?
    fun putString(key: String, value: String?)
    fun putStrings(keyValuePairs: List<Pair<String, String?>>)
    fun remove(key: String)
    fun clear()
    fun getKeys(): List<String>
}
