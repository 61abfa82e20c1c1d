/*
 * Checks that calls on a ChannelHandler over a k_2 and a j_2 show up in each one's calls list in
 * the expected order, and checks the results of D and E.
 */
package app.platform

import channels.TouchEvent
import channels.ViewRequest
import common.CreationRequest
import engine.EngineHandle
import io.flutter.plugin.platform.j_2
import io.flutter.plugin.platform.k_2
import org.junit.Assert.*
import org.junit.Test

class PlatformViewTest {
    /**
     * Kind 0 with a k_2 primary and a j_2 secondary built on the optional engine handle.
     */
    private fun views(handle: EngineHandle? = null) = k_2().let { ChannelHandler(it, j_2(handle), 0, false) }

    @Test
    fun callsReachBothControllersInOrder() {
        val views = views()
        val hybrid = views.primary as k_2
        val virtual = views.secondary as j_2
        val bridge = io.flutter.view.k_2()
        views.A(1)
        views.c(TouchEvent(2), object : results.ResultCallback {})
        views.j(3, 1.0, 2.0)
        views.k(4, 1)
        views.t(5)
        views.x(ViewRequest(6))
        views.s(7)
        assertTrue(views.l(7))
        assertFalse(views.l(8))
        views.w()
        views.h(bridge)
        views.g(true)
        assertEquals(listOf("A 1", "c 2", "j 3", "k 4", "t 5", "x 6", "s 7", "w"), hybrid.calls)
        // The secondary is expected to log an s entry for each numbered call, both l checks
        // included, before w.
        assertEquals(listOf("s 1", "s 2", "s 3", "s 4", "s 5", "s 6", "s 7", "s 7", "s 8", "w"), virtual.calls)
        assertSame(bridge, hybrid.l.a)
        assertSame(bridge, virtual.j.a)
        assertTrue(hybrid.u)
    }

    @Test
    fun surfaceControlComesFromTheEngineHandle() {
        assertTrue(views(EngineHandle(true)).D())
        assertFalse(views(EngineHandle(false)).D())
        // A null engine handle is expected to give false.
        assertFalse(views().D())
    }

    @Test
    fun creatingAnUnregisteredViewTypeIsRejected() {
        val error = assertThrows(IllegalStateException::class.java) { views().E(CreationRequest("map")) }
        // The message names the unregistered type from the request.
        assertEquals("Trying to create a platform view of unregistered type: map", error.message)
    }
}
