/*
 * A Runnable for delivering a typeface later; run casts value to a nullable Typeface, so any other
 * type throws only when it runs.
 */
package runnables

import android.graphics.Typeface

/** Kind 3 hands [value] to the callback as the retrieved typeface. */
class DeferredCall(
    private val callback: callbacks.CallbackAdapter,
    private val value: Any?,
    kind: Int,
    marker: Boolean,
) : Runnable {
    override fun run() = callback.onTypefaceRetrieved(value as Typeface?)
}
