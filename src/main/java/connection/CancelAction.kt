/*
 * The cast throws if handler's secondary is not a ConnectionQueue; removing an entry that has
 * already left changes nothing.
 */
package connection

interface ConnectionState

/** Kind 1 takes [entry] out of [handler]'s connection queue. */
class CancelAction(kind: Int, private val handler: app.platform.ChannelHandler, private val entry: queue.QueueEntry) :
    Runnable {
    override fun run() {
        (handler.secondary as queue.ConnectionQueue).queueHolder.queue.remove(entry)
    }
}
