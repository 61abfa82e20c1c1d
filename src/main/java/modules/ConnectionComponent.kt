/*
 * Two provider contracts and a holder for a connection's operation queue and state.
 */
package modules

fun interface ServiceProvider {
    fun get(): Any?
}

fun interface ValueProvider {
    fun get(): Any?
}

class ConnectionComponent(val operationQueue: queue.OperationQueue, val state: connection.ConnectionState)
