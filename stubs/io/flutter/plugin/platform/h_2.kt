// Stand-ins for the engine's platform view channel and its two controllers. The controllers render
// nothing: each records the calls that reach it in `calls`, as the method's letter then its view id
// or view type.
package io.flutter.plugin.platform

import channels.TouchEvent
import channels.ViewRequest
import common.CreationRequest
import results.ResultCallback

interface h_2 {
    fun A(viewId: Int)
    fun D(): Boolean
    fun E(request: CreationRequest)
    fun c(touch: TouchEvent, callback: ResultCallback)
    fun g(enabled: Boolean)
    fun h(bridge: io.flutter.view.k_2)
    fun j(viewId: Int, x: Double, y: Double)
    fun k(viewId: Int, direction: Int)
    fun l(viewId: Int): Boolean
    fun r(request: CreationRequest)
    fun s(viewId: Int)
    fun t(viewId: Int)
    fun u(request: CreationRequest): Long
    fun w()
    fun x(request: ViewRequest)
}

class b_2 {
    @JvmField
    var a: io.flutter.view.k_2? = null
}

/** What j_2 and k_2 share: the calls that reached them. */
open class Controller {
    val calls = ArrayList<String>()

    fun s(viewId: Int) {
        calls.add("s $viewId")
    }

    fun w() {
        calls.add("w")
    }
}

class j_2(@JvmField val h: engine.EngineHandle?) : Controller() {
    @JvmField
    val e = registry.Registry()
    @JvmField
    val r = app.platform.ChannelHandler(this, null, 0, false)
    @JvmField
    val j = b_2()
}

class k_2 : Controller() {
    @JvmField
    val l = b_2()
    @JvmField
    var u = false
    @JvmField
    val y = Channel(this)

    fun l(viewId: Int) = "s $viewId" in calls

    /** The channel handler of [f]. */
    class Channel(@JvmField val f: k_2) {
        fun A(viewId: Int) = f.calls.add("A $viewId")
        fun c(touch: TouchEvent, callback: ResultCallback) = f.calls.add("c ${touch.viewId}")
        fun j(viewId: Int, x: Double, y: Double) = f.calls.add("j $viewId")
        fun k(viewId: Int, direction: Int) = f.calls.add("k $viewId")
        fun r(request: CreationRequest) = f.calls.add("r ${request.viewType}")
        fun t(viewId: Int) = f.calls.add("t $viewId")
        fun u(request: CreationRequest) = f.calls.add("u ${request.viewType}")
        fun x(request: ViewRequest) = f.calls.add("x ${request.viewId}")
    }
}
