/*
 * Flow contracts, plus FlagCollector. Example: with condition value < 2 on input 1, 2, 3, 1, it
 * drops 1, sets flag at 2, then passes 2, 3 and the final 1, which is never tested again. flag is
 * a shared BooleanRef, so that state persists across emit calls.
 */
package flow

interface Collectable {
    suspend fun runCoroutine(collector: Collector)
}

fun interface Collector {
    suspend fun emit(value: Any?)
}

/** Drops values while [condition] holds; from the first that fails it, [flag] is set and every value passes. */
class FlagCollector(
    private val flag: kotlin.jvm.internal.Ref.BooleanRef,
    private val collector: Collector,
    private val condition: collectors.Condition,
) : Collector {
    override suspend fun emit(value: Any?) {
        if (!flag.element) {
            if (condition.test(value)) return
            flag.element = true
        }
        collector.emit(value)
    }
}
