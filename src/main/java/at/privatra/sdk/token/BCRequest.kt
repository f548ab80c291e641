package at.privatra.sdk.token

import kotlin.concurrent.thread

// Runs block on a background thread and reports its result, or what it threw, to callback once.
internal fun <T> request(callback: (Result<T>) -> Unit, block: () -> T) {
    thread(name = "BCTokenRequest") { callback(runCatching(block)) }
}
