/*
 * Raw messaging contract: a message goes out under a channel name, and its answer comes back
 * through a BinaryReply.
 */
package messaging

import java.nio.ByteBuffer

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

/** Sends raw messages to the engine; the engine hands it in. */
fun interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply)
}
