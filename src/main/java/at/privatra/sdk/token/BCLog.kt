/*
 * Forwards error logs to Android's Log.e, optionally with a throwable.
 */
package at.privatra.sdk.token

import android.util.Log

internal object BCLog {
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
