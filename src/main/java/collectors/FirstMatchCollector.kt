/*
 * Non-matching values are dropped silently; on a match the value goes downstream first, then the
 * AbortException, which names this collector as owner so a catcher can tell it from an abort
 * raised elsewhere.
 */
package collectors

fun interface Condition {
    fun test(value: Any?): Boolean
}

/** Passes on the first value that [predicate] matches, then aborts the collection. */
class FirstMatchCollector(private val predicate: functions.FlowPredicate, private val collector: flow.Collector) :
    flow.Collector {
    override suspend fun emit(value: Any?) {
        if (predicate.matches(value)) {
            collector.emit(value)
            throw flowsupport.AbortException(this)
        }
    }
}
