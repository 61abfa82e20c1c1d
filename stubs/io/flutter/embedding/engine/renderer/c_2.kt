// Stand-in for the engine's helper that turns off a view's automatic stylus handwriting.
package io.flutter.embedding.engine.renderer

import android.view.View

object c_2 {
    fun m(view: View) {
        view.setAutoHandwritingEnabled(false)
    }
}
