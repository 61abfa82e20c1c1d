/*
 * Helpers to swap a disposable, disposing the one it replaces, and to attach a cancellation to an
 * emitter; CancellableAdapter disposes by running an action.
 */
package rxsupport

object Disposables {
    /** Puts [disposable] in [ref] and disposes the one it replaces. */
    fun assign(ref: refs.DisposableRef, disposable: disposables.Disposable) {
        // getAndSet makes the swap atomic; an empty ref returns null, so nothing is disposed on
        // the first assignment.
        ref.getAndSet(disposable)?.dispose()
    }

    fun bindCancel(emitter: emitters.Emitter, cancellation: disposables.Disposable) {
        emitter.setCancellation(cancellation)
    }
}

class CancellableAdapter(action: Runnable) : disposables.Disposable by disposables.Cancellation(0, action)
