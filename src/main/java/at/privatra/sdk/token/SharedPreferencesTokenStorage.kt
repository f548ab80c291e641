/*
 * Implements BCTokenStorage by storing string values in one private SharedPreferences file.
 * Callers get it only through tokenStorage, which returns the interface type.
 */
package at.privatra.sdk.token

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Simple wrapper around [SharedPreferences] implementing [BCTokenStorage].
 */
private class SharedPreferencesTokenStorage(context: Context) : BCTokenStorage {

    /**
     * The file name is fixed, so every instance reads and writes the same stored data.
     */
    private val preferences = context.getSharedPreferences("at.privatra.sdk.token.BCTokenSharedPreferences", Context.MODE_PRIVATE)

    override fun containsKey(key: String): Boolean = preferences.contains(key)
    override fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
    /**
     * In SharedPreferences, putting a null string removes the key.
     */
    override fun putString(key: String, value: String?) { preferences.edit { putString(key, value) } }
    /**
     * All pairs go through one editor, so they are committed together rather than one by one.
     */
    override fun putStrings(keyValuePairs: List<Pair<String, String?>>) { preferences.edit { keyValuePairs.forEach { (key, value) -> putString(key, value) } } }
    override fun remove(key: String) { preferences.edit { remove(key) } }
    override fun clear() { preferences.edit { clear() } }
    /**
     * Returns a snapshot of the keys, including any stored with non-string types.
     */
    override fun getKeys(): List<String> = preferences.all.keys.toList()
}

internal fun tokenStorage(context: Context): BCTokenStorage = SharedPreferencesTokenStorage(context)
