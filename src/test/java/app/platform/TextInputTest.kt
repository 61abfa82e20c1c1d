/*
 * Robolectric tests of ChannelHandler in text input roles: binding to a view or an engine
 * registers a handler on the channel, typeface results are posted to a callback on the main
 * looper, and kind 5 reports pending events from two EventBuffers.
 */
package app.platform

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.provider.FontsContract
import android.view.View
import android.view.inputmethod.InputMethodManager
import buffers.EventBuffer
import callbacks.CallbackAdapter
import engine.EngineBinding
import fonts.TypefaceResult
import input.TextInputChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TextInputTest {
    @Test
    fun viewBindingBecomesTheHandlerAndTurnsOffHandwriting() {
        val context = RuntimeEnvironment.getApplication()
        val view = View(context)
        val channel = TextInputChannel()
        // The view constructor is expected to register the ChannelHandler itself and turn off the
        // view's auto handwriting.
        val handler = ChannelHandler(view, context.getSystemService(InputMethodManager::class.java)!!, channel)
        assertSame(handler, channel.handler)
        assertFalse(view.isAutoHandwritingEnabled)
    }

    @Test
    fun engineBindingGivesTheChannelAnAdapter() {
        val channel = TextInputChannel()
        val handler = ChannelHandler(EngineBinding(), channel)
        // The engine binding registers a CallbackAdapter whose target is the ChannelHandler.
        assertSame(handler, (channel.handler as CallbackAdapter).target)
    }

    @Test
    fun typefaceResultsArePostedToTheCallback() {
        val seen = ArrayList<Any?>()
        val callback = object : FontsContract.FontRequestCallback() {
            override fun onTypefaceRetrieved(typeface: Typeface?) { seen.add(typeface) }
            override fun onTypefaceRequestFailed(reason: Int) { seen.add(reason) }
        }
        val fonts = ChannelHandler(CallbackAdapter(0, callback), Handler(Looper.getMainLooper()), 0, false)
        fonts.postTypeface(TypefaceResult(Typeface.DEFAULT, 0))
        fonts.postTypeface(TypefaceResult(null, FontsContract.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND))
        // Results are posted, not delivered inline, so nothing arrives until the main looper runs.
        assertTrue(seen.isEmpty())
        ShadowLooper.idleMainLooper()
        // A result of 0 reaches onTypefaceRetrieved with the typeface, and the failure code
        // reaches onTypefaceRequestFailed.
        assertEquals(listOf(Typeface.DEFAULT, FontsContract.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND), seen)
    }

    @Test
    fun pendingWhenEitherBufferHoldsAnEntry() {
        val events = ChannelHandler(5)
        assertFalse(events.hasPending())
        (events.secondary as EventBuffer).add("key")
        assertTrue(events.hasPending())
        (events.secondary as EventBuffer).clear()
        (events.primary as EventBuffer).add("key")
        // Either buffer alone is enough to report pending.
        assertTrue(events.hasPending())
    }
}
