/*
 * Gson-based parsing and serialisation helpers for the token DTOs, plus an org.json accessor that
 * treats absent and null keys alike. Both parsing helpers wrap any failure in JsonParseException,
 * and each call builds a fresh Gson using the short UTC date pattern.
 */
package at.privatra.sdk.token

import at.privatra.sdk.core.BCDateTimeUtil
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.LinkedList

private fun getGson(): Gson {
    return GsonBuilder()
        .setDateFormat(BCDateTimeUtil.DATE_FORMAT_SHORT_UTC.toPattern())
        .addSerializationExclusionStrategy(object : ExclusionStrategy {
            // Registered for serialisation only, so Exclude-annotated fields are left out of
            // output but still filled when parsing.
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return f?.getAnnotation(Exclude::class.java) != null
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }
        })
        .create()
}

@Throws(JsonParseException::class)
internal fun <T> String.fromJson(clazz: Class<T>): T? {
    return try {
        // Gson returns null for empty input, hence the nullable result.
        getGson().fromJson(this, clazz)
    } catch (e: Exception) {
        throw JsonParseException("Failed to parse json.", e)
    }
}

@Throws(JsonParseException::class)
internal fun <T> String?.fromJsonArray(clazz: Class<T>): LinkedList<T> {
    return try {
        // Null input gives an empty list rather than an error.
        if (this == null) {
            LinkedList<T>()
        } else {
            var json = this

            // Card responses carry nested objects as escaped strings; unwrap them before parsing
            if (clazz.isAssignableFrom(BCTokenDtoCardResponse::class.java)) {
                // Example: the element "{\"id\":1}" first loses its outer quotes, giving
                // {\"id\":1}, then its escaped quotes, giving {"id":1}, a real nested object.
                json = json
                    .replace("\"{", "{")
                    .replace("}\"", "}")
                    .replace("\\\"", "\"")
            }

            // isAssignableFrom matches the named class or any supertype of it, and the card check
            // is tried first.
            val listTypeResponse: Type = if (clazz.isAssignableFrom(BCTokenDtoCardResponse::class.java)) {
                object : TypeToken<LinkedList<BCTokenDtoCardResponse>>() {}.type
            } else if (clazz.isAssignableFrom(BCTokenDtoBarcodeResponse::class.java)) {
                object : TypeToken<LinkedList<BCTokenDtoBarcodeResponse>>() {}.type
            } else {
                object : TypeToken<LinkedList<T>>() {}.type
            }

            getGson().fromJson<LinkedList<T>>(json, listTypeResponse)
        }
    } catch (e: Exception) {
        throw JsonParseException("Failed to parse json array.", e)
    }
}

internal fun JSONObject.getNullableString(name: String): String? {
    // isNull is true both for an absent key and for JSON null; other values go through getString,
    // which turns numbers and booleans into text.
    return if (!this.isNull(name)) {
        this.getString(name)
    } else {
        null
    }
}

internal fun <T> T.toJson(): String {
    return getGson().toJson(this)
}

internal fun <T> LinkedList<T>.toJson(): String {
    val type = object : TypeToken<LinkedList<T>>() {}.type
    return getGson().toJson(this, type)
}
