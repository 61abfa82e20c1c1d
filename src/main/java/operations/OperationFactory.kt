/*
 * Contracts and logging for queued operations. A QueueOperation runs against an emitter and a
 * queue release, and it turns a DeadObjectException into the error to report. OperationLog writes
 * debug and error lines under the QueueOperation tag, and debug formats its arguments with
 * String.format.
 */
package operations

import android.os.DeadObjectException
import android.util.Log

class OperationFactory(val component: gatt.GattComponent, val timeouts: timing.TimeoutSettings)

fun interface PermissionListProvider {
    fun get(): Any?
}

interface QueueOperation {
    fun run(emitter: emitters.Emitter, release: callbacks.QueueRelease)
    fun deadObjectError(e: DeadObjectException): Throwable
}

object OperationLog {
    private const val TAG = "QueueOperation"

    fun isLoggable(level: Int) = Log.isLoggable(TAG, level)

    fun debug(format: String, vararg args: Any?) = Log.d(TAG, String.format(format, *args))

    fun error(e: Throwable, message: String) = Log.e(TAG, message, e)
}
