/*
 * Robolectric tests of ChannelHandler's Rx roles: forwarding to an observer, swapping disposables,
 * chaining two transformers and running queued operations. Sink records failures, values and
 * errors in events, and it keeps the cancellation it is given so a test can trigger it.
 */
package app.platform

import android.os.DeadObjectException
import callbacks.QueueRelease
import disposables.Disposable
import emitters.Emitter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import queue.OperationQueue
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RxTest {
    private val events = ArrayList<Any?>()
    private val release = object : QueueRelease {}

    private inner class Sink : Emitter, rx.Observer {
        var cancel: Disposable? = null
        override fun fail(error: Throwable) { events.add(error) }
        override fun setCancellation(cancellation: Disposable) { cancel = cancellation }
        override fun handleEvent(disposable: Disposable) {}
        override fun emitValue(value: Any?) { events.add(value) }
        override fun onError(error: Throwable) { events.add(error) }
    }

    private fun operation(failure: Throwable? = null) = object : operations.QueueOperation {
        // Records the release it ran with, then throws the given failure, if any.
        override fun run(emitter: Emitter, release: QueueRelease) { events.add(release); failure?.let { throw it } }
        override fun deadObjectError(e: DeadObjectException) = IllegalStateException(e)
    }

    private fun step(from: rx.Pipeline, to: rx.Stream) = object : rx.StreamTransformer {
        // Asserts it is applied to the expected upstream before handing back the next stream.
        override fun subscribe(upstream: rx.Pipeline) = to.also { assertSame(from, upstream) }
    }

    @Test
    fun observerCallsReachTheSecondary() {
        val error = IOException()
        ChannelHandler(null, Sink(), 0, false).apply { emitValue(1); onError(error) }
        assertEquals(listOf(1, error), events)
    }

    @Test
    fun assignedDisposableDisposesTheOneItReplaces() {
        val ref = refs.DisposableRef()
        val second = Disposable { events.add("second") }
        ChannelHandler(ref, null, 0, false).apply { handleEvent { events.add("first") }; handleEvent(second) }
        // Only the replaced first disposable ran; the second stays in the ref, not disposed.
        assertEquals(listOf("first"), events)
        assertSame(second, ref.get())
    }

    @Test
    fun transformersApplyPrimaryThenSecondary() {
        val (start, middle, end) = List(3) { rx.Stream() }
        // The primary turns start into middle, then the secondary turns middle into end.
        assertSame(end, ChannelHandler(step(start, middle), step(middle, end), 0, false).subscribe(start))
    }

    @Test
    fun queuedOperationRunsWithTheRelease() {
        ChannelHandler(release, operation(), 7, false).enqueueOperation(Sink())
        assertEquals(listOf(release), events)
    }

    @Test
    fun queuedOperationFailuresFailTheEmitter() {
        val dead = DeadObjectException()
        val other = IOException()
        ChannelHandler(release, operation(dead), 7, false).enqueueOperation(Sink())
        ChannelHandler(release, operation(other), 7, false).enqueueOperation(Sink())
        // events holds release, failure, release, failure: the dead-object error arrives wrapped
        // by deadObjectError, the other error unchanged, and both are logged under the
        // QueueOperation tag.
        assertSame(dead, (events[1] as IllegalStateException).cause)
        assertSame(other, events[3])
        assertEquals(listOf(dead, other), ShadowLog.getLogsForTag("QueueOperation").map { it.throwable })
    }

    /**
     * Kinds 15 and 16 enqueue one entry per sink on the shared queue and give each sink a
     * cancellation that removes its entry.
     */
    private fun assertQueueKeepsOrderAndCancelsOne(kind: Int, holder: (OperationQueue) -> Any) {
        val operations = OperationQueue()
        val sinks = List(3) { Sink() }
        sinks.forEach { ChannelHandler(operation(), holder(operations), kind, false).enqueueOperation(it) }
        sinks[1].cancel!!.dispose()
        // Polling drains the rest in arrival order, so only the first and third sinks remain.
        assertEquals(listOf(sinks[0], sinks[2]), generateSequence { operations.queue.poll()?.emitter }.toList())
    }

    @Test
    fun clientQueue() = assertQueueKeepsOrderAndCancelsOne(15) { queue.ClientQueue(it) }

    @Test
    fun connectionQueue() = assertQueueKeepsOrderAndCancelsOne(16) { queue.ConnectionQueue(it) }
}
