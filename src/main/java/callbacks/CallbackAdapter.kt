/*
 * Forwards typeface outcomes to target; each call casts target anew, so anything but a
 * FontRequestCallback throws there. QueueRelease is an empty marker interface.
 */
package callbacks

import android.graphics.Typeface
import android.provider.FontsContract

/** Hands typeface outcomes on to [target], a [FontsContract.FontRequestCallback]. */
class CallbackAdapter(kind: Int, val target: Any?) : input.TextInputHandler {
    fun onTypefaceRetrieved(typeface: Typeface?) = (target as FontsContract.FontRequestCallback).onTypefaceRetrieved(typeface)

    fun onTypefaceRequestFailed(reason: Int) = (target as FontsContract.FontRequestCallback).onTypefaceRequestFailed(reason)
}

interface QueueRelease
