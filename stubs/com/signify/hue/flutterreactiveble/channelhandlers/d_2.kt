// Stand-in for the plugin package's key response relay: kind 6 reads the key channel's answer,
// kind 4 hands a response on.
package com.signify.hue.flutterreactiveble.channelhandlers

import app.platform.ReplyCallback
import keys.KeyResponseCallback

class d_2(kind: Int, private val target: KeyResponseCallback) : ReplyCallback, KeyResponseCallback {
    /** The answer is a Map; only a `"handled"` of `true` counts as handled. */
    override fun sendResult(value: Any?) = target.respond((value as Map<*, *>?)?.get("handled") == true)

    override fun respond(handled: Boolean) = target.respond(handled)
}
