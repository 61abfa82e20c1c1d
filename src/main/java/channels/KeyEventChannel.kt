/*
 * Key event contracts: a handler answers each event through a KeyResponseCallback.
 */
package channels

import android.view.KeyEvent

interface KeyEventHandler {
    fun handleKeyEvent(event: KeyEvent, callback: keys.KeyResponseCallback)
}

class KeyEventChannel(val channel: app.platform.BasicChannel)

class TouchEvent(val viewId: Int)

class ViewRequest(val viewId: Int)
