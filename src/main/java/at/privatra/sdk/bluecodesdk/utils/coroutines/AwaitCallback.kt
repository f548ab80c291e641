package at.privatra.sdk.bluecodesdk.utils.coroutines

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until the callback-style call delivers its result; a failure is thrown. */
suspend fun <T> awaitCallback(block: ((Result<T>) -> Unit) -> Unit): T = suspendCancellableCoroutine { continuation ->
    block { result ->
        if (continuation.isActive) result.fold({ continuation.resume(it) }, { continuation.resumeWithException(it) })
    }
}
