/*
 * Disposal contract; Cancellation disposes by running its action on every dispose call.
 */
package disposables

fun interface Disposable {
    fun dispose()
}

class Cancellation(kind: Int, private val action: Runnable) : Disposable {
    override fun dispose() = action.run()
}
