package at.privatra.sdk.bluecodesdk.rust.extenstions

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val gson = Gson()

fun <T> T.toJson(): String = gson.toJson(this)

/** Throws when the text is not JSON of that class. */
fun <T> String.fromJsonToClass(clazz: Class<T>): T =
    gson.fromJson(this, clazz) ?: throw IllegalArgumentException("No ${clazz.simpleName} in \"$this\".")

fun <T> fromJsonToArray(json: String, clazz: Class<T>): List<T> =
    gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)

/** The image at the URL (an app asset for file:///android_asset/…) as base64; null without a URL or on failure. */
suspend fun encodeImageAtUrlToBase64(context: Context, url: String?): String? = url?.let {
    withContext(Dispatchers.IO) {
        runCatching {
            val bytes = if (it.startsWith(ASSET_PREFIX)) {
                context.assets.open(it.removePrefix(ASSET_PREFIX)).use { input -> input.readBytes() }
            } else {
                URL(it).readBytes()
            }
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        }.getOrNull()
    }
}

private const val ASSET_PREFIX = "file:///android_asset/"
