/*
 * Wraps the engine's binary messenger in typed channels. BasicChannel encodes an outgoing value
 * with its MessageCodec, sends it under its name, and decodes the raw answer with the same codec
 * before passing it to the ReplyCallback. MethodCallChannel pairs a name with a MethodCodec, which
 * MethodResultReply uses to encode a success value into the BinaryReply of an incoming call. The
 * handler and listener interfaces are the receiving side that a channel's user implements.
 */
package app.platform

import java.nio.ByteBuffer

interface ReplyCallback {
    fun sendResult(value: Any?)
}

interface BinaryHandler {
    fun handleMessage(buffer: ByteBuffer?, reply: messaging.BinaryReply)
}

/** Turns messages into bytes and back; the engine hands it in. */
interface MessageCodec {
    fun encode(value: Any?): ByteBuffer?
    fun decode(buffer: ByteBuffer?): Any?
}

/** Turns method calls and their results into bytes and back; the engine hands it in. */
interface MethodCodec {
    fun decodeMethodCall(buffer: ByteBuffer?): Any?
    fun encodeSuccess(result: Any?): ByteBuffer?
    fun encodeError(message: String?, details: String?): ByteBuffer?
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: ReplyCallback)
}

fun interface MethodCallListener {
    fun onMethodCall(call: Any?, result: ReplyCallback)
}

/** A named message channel on [messenger], whose messages [codec] encodes. */
class BasicChannel(val messenger: messaging.BinaryMessenger, val name: String, val codec: MessageCodec) {
    /** Sends [message]; the decoded answer goes to [callback]. */
    fun send(message: Any?, callback: ReplyCallback) {
        messenger.send(name, codec.encode(message)) { callback.sendResult(codec.decode(it)) }
    }
}

class MethodCallChannel(val name: String, val codec: MethodCodec)

/** Replies the success envelope of [handler]'s method channel. */
class MethodResultReply(kind: Int, private val handler: ChannelHandler, private val reply: messaging.BinaryReply) :
    ReplyCallback {
    override fun sendResult(value: Any?) {
        // The cast requires handler's secondary to be a MethodCallChannel; any other object throws
        // before anything is replied.
        reply.reply((handler.secondary as MethodCallChannel).codec.encodeSuccess(value))
    }
}
