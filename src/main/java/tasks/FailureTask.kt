/*
 * A Runnable that reports a typeface request failure with its reason code.
 */
package tasks

class FailureTask(private val callback: callbacks.CallbackAdapter, private val reason: Int) : Runnable {
    override fun run() = callback.onTypefaceRequestFailed(reason)
}
