/*
 * Exercises ChannelHandler's flow kinds against an upstream that emits 1, 2, 3, 1: kind 3 runs a
 * start action before the upstream, kind 4 drops values while a condition holds, and kind 5 passes
 * only the first match. The start action's ContextCollector is kept in scope, so a test can prove
 * it was released afterwards.
 */
package app.platform

import collectors.Condition
import flowsupport.AbortException
import flowsupport.ContextCollector
import functions.FlowPredicate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class FlowTest {
    private val seen = ArrayList<Any?>()
    private var scope: ContextCollector? = null
    private val upstream = object : flow.Collectable {
        override suspend fun runCoroutine(collector: flow.Collector) {
            for (value in listOf(1, 2, 3, 1)) collector.emit(value)
        }
    }

    private fun source(start: suspend (ContextCollector) -> Unit = {}) = ChannelHandler(3, upstream, start)

    private fun collect(flow: ChannelHandler) = runBlocking { flow.runCoroutine { seen.add(it) } }

    private fun assertReleased() {
        // Emitting into a released ContextCollector fails its check with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { scope!!.emit(9) } }
    }

    @Test
    fun startActionEmitsBeforeUpstream() {
        collect(source { scope = it; it.emit(0) })
        assertEquals(listOf(0, 1, 2, 3, 1), seen)
        assertReleased()
    }

    @Test
    fun throwingStartActionIsReleasedAndUpstreamNeverCollected() {
        assertThrows(IllegalArgumentException::class.java) {
            collect(source { scope = it; it.emit(0); throw IllegalArgumentException() })
        }
        assertEquals(listOf(0), seen)
        assertReleased()
    }

    @Test
    fun dropsWhileTheConditionHolds() {
        collect(ChannelHandler(4, Condition { (it as Int) < 2 }, source()))
        // 1 is dropped, 2 ends the dropping, and the last 1 passes even though it meets the
        // condition.
        assertEquals(listOf(2, 3, 1), seen)
    }

    @Test
    fun passesOnlyTheFirstMatch() {
        collect(ChannelHandler(5, FlowPredicate { it == 1 }, source()))
        assertEquals(listOf(1), seen)
        collect(ChannelHandler(5, FlowPredicate { it == 9 }, source()))
        // With no match nothing is collected, and the collection ends without error.
        assertEquals(listOf(1), seen)
    }

    @Test
    fun anotherCollectorsAbortReachesTheCaller() {
        assertThrows(AbortException::class.java) {
            // The abort's owner is the test instance, not the kind-5 collector, so it must
            // propagate to the caller.
            collect(ChannelHandler(5, FlowPredicate { true }, source { throw AbortException(this) }))
        }
    }
}
