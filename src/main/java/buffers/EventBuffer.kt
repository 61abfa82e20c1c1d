/*
 * An ArrayDeque of untyped entries, given its own type name.
 */
package buffers

import java.util.ArrayDeque

class EventBuffer : ArrayDeque<Any>()
