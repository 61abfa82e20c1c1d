/*
 * Keeps operations in a PriorityBlockingQueue ordered by a number each QueueEntry takes from a
 * counter in the companion, shared by every entry in every queue. ClientQueue and ConnectionQueue
 * both wrap an OperationQueue, and QueueCancel removes a single entry through the client side.
 */
package queue

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicLong

class OperationQueue {
    val queue = PriorityBlockingQueue<QueueEntry>()
}

class ClientQueue(val queueHolder: OperationQueue)

class ConnectionQueue(val queueHolder: OperationQueue)

/** An operation waiting in a queue; entries leave in the order they came. */
class QueueEntry(val operation: operations.QueueOperation, val emitter: emitters.Emitter) : Comparable<QueueEntry> {
    /**
     * The number is taken at construction, not on insertion, so the order follows when entries
     * were created.
     */
    private val order = arrival.getAndIncrement()

    override fun compareTo(other: QueueEntry) = order.compareTo(other.order)

    private companion object {
        val arrival = AtomicLong()
    }
}

/** Takes [entry] out of [handler]'s client queue. */
class QueueCancel(private val handler: app.platform.ChannelHandler, private val entry: QueueEntry) : Runnable {
    override fun run() {
        (handler.secondary as ClientQueue).queueHolder.queue.remove(entry)
    }
}
