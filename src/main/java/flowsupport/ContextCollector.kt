/*
 * release is one-way, since nothing clears the flag, and the failed check throws
 * IllegalStateException with the context in its message. AbortException carries the collector that
 * ended a collection early, so a catcher can match the owner by identity.
 */
package flowsupport

import kotlin.coroutines.CoroutineContext

/** Forwards to [collector] until [release]; emitting after that fails. */
class ContextCollector(private val collector: flow.Collector, private val context: CoroutineContext) : flow.Collector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Emission after release, in $context" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}

/** Ends a collection early; [owner] is the collector that raised it. */
class AbortException(val owner: Any) : RuntimeException()
