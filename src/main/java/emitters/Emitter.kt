/*
 * The sink a queued operation fails or attaches its cancellation to.
 */
package emitters

interface Emitter {
    fun fail(error: Throwable)
    fun setCancellation(cancellation: disposables.Disposable)
}
