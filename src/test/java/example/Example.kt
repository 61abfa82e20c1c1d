/*
 * Drives ChannelHandler from the engine's side in a Robolectric test, with SerialCodec turning
 * every request and answer into Java-serialized bytes. Each case encodes a request and hands it to
 * a ChannelHandler built around a message handler, a method call listener or the key event
 * channel. It then decodes and prints what comes back. The messenger plays the framework and
 * answers anything sent to it with a map whose "handled" is true, which is the answer the key
 * event path reads.
 */
package example

import android.view.KeyEvent
import app.platform.*
import channels.KeyEventChannel
import messaging.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

/** The engine's codec, over Java serialization: a method result is a list of one, an error a list of three. */
class SerialCodec : MessageCodec, MethodCodec {
    /**
     * A null value encodes to a null buffer rather than to a serialized null.
     */
    override fun encode(value: Any?): ByteBuffer? = value?.let {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { out -> out.writeObject(it) }
        ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * Reads only the bytes from position to limit, so a buffer that was advanced still decodes;
     * array() needs a buffer backed by an accessible array.
     */
    override fun decode(buffer: ByteBuffer?): Any? =
        buffer?.let { ObjectInputStream(it.array().inputStream(it.position(), it.remaining())).readObject() }

    override fun decodeMethodCall(buffer: ByteBuffer?) = decode(buffer)

    /**
     * Wrapping in a list means a result of "ping done" decodes as ["ping done"], which keeps it
     * apart from the three-entry error list.
     */
    override fun encodeSuccess(result: Any?) = encode(listOf(result))

    override fun encodeError(message: String?, details: String?) = encode(listOf("error", message, details))
}

/** Does the engine's part: one message, two method calls and a key event, with the answers printed. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val codec = SerialCodec()
        // The framework's side, which handles every key event.
        val messenger = BinaryMessenger { _, _, callback -> callback.reply(codec.encode(hashMapOf("handled" to true))) }

        val greeter = MessageHandler { message, reply -> reply.sendResult("hello, $message") }
        ChannelHandler(greeter, BasicChannel(messenger, "greetings", codec), 1, false)
            .handleMessage(codec.encode("world")) { println("message answer: ${codec.decode(it)}") }

        val listener = MethodCallListener { call, result ->
            if (call == "fail") throw IllegalStateException("no method named fail")
            result.sendResult("$call done")
        }
        val methods = ChannelHandler(listener, MethodCallChannel("methods", codec), 2, false)
        methods.handleMessage(codec.encode("ping")) { println("method answer: ${codec.decode(it)}") }
        // An error decodes as ["error", message, details], so take(2) prints the marker and the
        // message and leaves out the details.
        methods.handleMessage(codec.encode("fail")) { println("failed call: ${(codec.decode(it) as List<*>).take(2)}") }

        ChannelHandler(KeyEventChannel(BasicChannel(messenger, "flutter/keyevent", codec)))
            .handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)) { println("key handled: $it") }
    }
}
