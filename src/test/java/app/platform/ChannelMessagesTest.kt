/*
 * Robolectric tests of ChannelHandler on the receiving end of a basic message channel and a method
 * channel, and on the sending end of the key event channel. Fake messengers answer at once through
 * SerialCodec. Replies and key answers collect in replies, and each sent key event is decoded into
 * sent, so every assertion compares plain values. Failures are checked both in the reply and in
 * ShadowLog.
 */
package app.platform

import android.view.KeyCharacterMap
import android.view.KeyEvent
import channels.KeyEventChannel
import example.SerialCodec
import messaging.BinaryMessenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ChannelMessagesTest {
    private val codec = SerialCodec()
    private val replies = ArrayList<Any?>()
    private val sent = ArrayList<Map<*, *>>()
    /**
     * The answer the fake key messenger gives; a test flips it between events to see each answer
     * reach its own callback.
     */
    private var handled: Any? = true
    /**
     * The messenger records the decoded event and replies synchronously with the current handled
     * value.
     */
    private val keys = ChannelHandler(KeyEventChannel(BasicChannel(BinaryMessenger { _, message, callback ->
        sent.add(codec.decode(message) as Map<*, *>)
        callback.reply(codec.encode(hashMapOf("handled" to handled)))
    }, "flutter/keyevent", codec)))

    /**
     * Kind 1 wraps a MessageHandler; the channel's messenger does nothing, since only the incoming
     * side is exercised.
     */
    private fun message(handler: MessageHandler) = ChannelHandler(handler, BasicChannel({ _, _, _ -> }, "chat", codec), 1, false)
        .handleMessage(codec.encode("hi")) { replies.add(codec.decode(it)) }

    /**
     * Kind 2 wraps a MethodCallListener; bytes go in as given, so a test can pass a buffer the
     * codec cannot read.
     */
    private fun call(listener: MethodCallListener, bytes: ByteBuffer?) =
        ChannelHandler(listener, MethodCallChannel("calls", codec), 2, false)
            .handleMessage(bytes) { replies.add(codec.decode(it)) }

    private fun key(event: KeyEvent) = keys.handleKeyEvent(event) { replies.add(it) }

    @Test
    fun basicMessageIsAnsweredThroughTheCodec() {
        message({ message, reply -> reply.sendResult("$message back") })
        assertEquals(listOf("hi back"), replies)
    }

    @Test
    fun failingMessageHandlerIsLoggedAndAnsweredNull() {
        message({ _, _ -> throw IllegalStateException("broken") })
        assertEquals(listOf(null), replies)
        assertEquals("broken", ShadowLog.getLogsForTag("BasicMessageChannel#chat").single().throwable.message)
    }

    @Test
    fun methodCallIsAnsweredWithSuccess() {
        call({ call, result -> result.sendResult("$call done") }, codec.encode("ping"))
        // The success envelope decodes as a one-element list, hence the nested list.
        assertEquals(listOf(listOf("ping done")), replies)
    }

    @Test
    fun methodCallFailures() {
        call({ _, _ -> throw IllegalStateException("broken") }, codec.encode("ping"))
        val error = replies.single() as List<*>
        // The error envelope decodes to a list that starts with "error" and the message, then
        // details containing the exception's text.
        assertEquals(listOf("error", "broken"), error.take(2))
        assertTrue((error[2] as String).contains("IllegalStateException: broken"))
        assertEquals("broken", ShadowLog.getLogsForTag("MethodChannel#calls").single().throwable.message)

        // A buffer that does not decode is expected to throw out of handleMessage without a reply,
        // so replies keeps its single entry.
        assertThrows(Exception::class.java) { call({ _, _ -> }, ByteBuffer.wrap(byteArrayOf(1, 2, 3))) }
        assertEquals(1, replies.size)
    }

    @Test
    fun keyEventIsSentAndItsAnswerReachesTheCallback() {
        key(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        handled = false
        key(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
        assertEquals(listOf(true, false), replies)
        // A KeyEvent built without a device gets the virtual keyboard id, and with no meta state
        // plainCodePoint and codePoint are both 97.
        val expected = mapOf(
            "type" to "keydown", "keymap" to "android", "flags" to 0, "plainCodePoint" to 97, "codePoint" to 97,
            "keyCode" to KeyEvent.KEYCODE_A, "scanCode" to 0, "metaState" to 0, "character" to "a", "source" to 0,
            "deviceId" to KeyCharacterMap.VIRTUAL_KEYBOARD, "repeatCount" to 0,
        )
        assertEquals(expected, sent[0])
        assertEquals("keyup", sent[1]["type"])
    }

    @Test
    fun deadKeyCombinesWithTheNextCharacter() {
        key(object : KeyEvent(ACTION_DOWN, KEYCODE_E) {
            // Reports a combining accent, so the next event's character is expected to merge with
            // it.
            override fun getUnicodeChar() = 0xB4 or KeyCharacterMap.COMBINING_ACCENT
        })
        key(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E))
        assertEquals("é", sent[1]["character"])
    }

    @Test
    fun otherActionsAreAnsweredFalseAndNotSent() {
        // ACTION_MULTIPLE is answered false without reaching the messenger.
        key(KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A))
        assertEquals(listOf(false), replies)
        assertTrue(sent.isEmpty())
    }
}
