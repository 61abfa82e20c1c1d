/*
 * A single class stands in for many small callbacks, factories and adapters: the kind value picks
 * which branch of the multi-behaviour methods runs, and primary and secondary hold the two
 * collaborators that branch casts and calls. Constructors either seed the pair with fresh
 * containers or take it from the caller, and one of them takes the pair in reversed order.
 * Incoming messages are decoded with the secondary channel's codec and handed to the primary
 * listener. The reply is wrapped in a kind-0 instance whose sendResult encodes the result through
 * that same codec. Every other method forwards to the scan record, view, observer or queue objects
 * stored in the pair, and each cast assumes the pair matches the kind chosen at construction.
 */
package app.platform

import android.bluetooth.le.ScanRecord
import android.content.ContentResolver
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.DeadObjectException
import android.os.Handler
import android.os.ParcelUuid
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import common.LazyValue
import input.TextInputChannel
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.PriorityQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext

/**
 * Shared implementation for many small handlers; [kind] selects which behaviour applies,
 * and [primary] / [secondary] hold the collaborators of that behaviour.
 */
class ChannelHandler :
    ReplyCallback,
    BinaryHandler,
    flow.Collectable,
    inject.Factory,
    rx.OnSubscribe,
    scan.ScanRecordSource,
    rx.StreamTransformer,
    io.flutter.plugin.platform.h_2,
    channels.KeyEventHandler,
    registry.RegistryCallback,
    input.TextInputHandler,
    rx.Observer {

    /**
     * Fixed at construction. It is read only by runCoroutine, get, handleMessage and
     * enqueueOperation to choose a branch; every other method ignores it and simply casts the
     * pair.
     */
    val kind: Int
    /**
     * Untyped on purpose: each method casts it to the type it needs, so a pair that does not match
     * the method fails with ClassCastException at call time, not at construction.
     */
    var primary: Any? = null
    var secondary: Any? = null

    /**
     * Seeds the pair by kind: 23 leaves both null, 24 stores a ReentrantLock and an
     * insertion-ordered map, and 27 a long-keyed sparse array with a priority queue. Any other
     * kind gets two empty EventBuffers, which is the only layout hasPending can read.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            23 -> {}
            24 -> {
                primary = ReentrantLock()
                secondary = LinkedHashMap<Any, Any>()
            }
            27 -> {
                primary = LongSparseArray<Any>()
                secondary = PriorityQueue<Any>()
            }
            else -> {
                primary = buffers.EventBuffer()
                secondary = buffers.EventBuffer()
            }
        }
    }

    /**
     * Stores the pair exactly as given; get's fallback branch builds kind-20 instances through
     * this constructor with a Context as primary and a status source as secondary.
     */
    constructor(primary: Any?, secondary: Any?, kind: Int, marker: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Installs a CallbackAdapter wrapping this instance as the channel's handler, so text-input
     * callbacks on that channel are routed back here; the engine binding and channel are kept as
     * the pair.
     */
    constructor(host: engine.EngineBinding, channel: TextInputChannel) {
        kind = 9
        primary = host
        secondary = channel
        channel.handler = callbacks.CallbackAdapter(4, this)
    }

    /**
     * handleKeyEvent expects exactly this layout: the key channel in primary and a fresh
     * CharacterCombiner in secondary, so combining state lives for the life of this handler.
     */
    constructor(keyChannel: channels.KeyEventChannel) {
        kind = 26
        secondary = text.CharacterCombiner()
        primary = keyChannel
    }

    /**
     * Registers this instance itself as the text-input channel handler, keeping the input method
     * manager in primary and the view in secondary.
     */
    constructor(view: View, inputMethodManager: InputMethodManager, channel: TextInputChannel) {
        kind = 22
        // Only on API 33 (TIRAMISU) and later is the view passed to c_2.m before being stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            io.flutter.embedding.engine.renderer.c_2.m(view)
        }
        secondary = view
        primary = inputMethodManager
        channel.handler = this
    }

    /**
     * The secondary is a new kind-24 instance, so this registry handler carries its own
     * ReentrantLock and LinkedHashMap through that nested object.
     */
    constructor(store: registry.Registry) {
        kind = 25
        primary = store
        secondary = ChannelHandler(24)
    }

    // Note the order: the first object goes to secondary, the second to primary.
    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Both are mutable statics that start as null, and nothing in this class assigns them, so
     * callers must set them before reading.
     */
    companion object {
        @JvmField
        var sharedInstance: engine.EngineHandle? = null
        @JvmField
        var instance: ChannelHandler? = null
    }

    /**
     * Like c, j, k, t and x, it first calls s(viewId) on the secondary, then forwards the same
     * arguments to primary.y; l and s use the same ordering but call primary directly.
     */
    override fun A(viewId: Int) {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        (primary as io.flutter.plugin.platform.k_2).y.A(viewId)
    }

    /**
     * The secondary is the kind-1 handler that created this reply, and its own secondary is the
     * BasicChannel, so the result is encoded with the same codec that decoded the incoming
     * message.
     */
    override fun sendResult(value: Any?) {
        (primary as messaging.BinaryReply).reply(
            ((secondary as ChannelHandler).secondary as BasicChannel).codec.encode(value)
        )
    }

    override suspend fun runCoroutine(collector: flow.Collector) {
        when (kind) {
            3 -> {
                // Runs the start action on a collector bound to this context, then collects upstream.
                val scope = flowsupport.ContextCollector(collector, coroutineContext)
                try {
                    (primary as suspend (flowsupport.ContextCollector) -> Unit).invoke(scope)
                } finally {
                    // The release runs in finally, so the scope is released even when the start
                    // action throws; upstream collection begins only if that action completes
                    // normally.
                    scope.release()
                }
                (secondary as flow.Collectable).runCoroutine(collector)
            }
            // The collector is wrapped with a fresh BooleanRef, which starts false, and the
            // condition held in secondary; the primary must itself be a ChannelHandler that does
            // the actual collecting.
            4 -> {
                (primary as ChannelHandler).runCoroutine(
                    flow.FlagCollector(kotlin.jvm.internal.Ref.BooleanRef(), collector, secondary as collectors.Condition)
                )
            }
            else -> {
                // The match is made with reference equality on the owner, so an abort raised by a
                // different, nested FirstMatchCollector still propagates to its own catcher.
                val matcher = collectors.FirstMatchCollector(secondary as functions.FlowPredicate, collector)
                try {
                    (primary as ChannelHandler).runCoroutine(matcher)
                } catch (abort: flowsupport.AbortException) {
                    // Only the abort raised by this collector ends collection normally.
                    if (abort.owner !== matcher) throw abort
                }
            }
        }
    }

    override fun D(): Boolean {
        val jni = (secondary as io.flutter.plugin.platform.j_2).h
        // A missing native handle yields false instead of an exception.
        return if (jni == null) false else jni.IsSurfaceControlEnabled()
    }

    override fun E(request: common.CreationRequest) {
        val factoryRegistry = ((secondary as io.flutter.plugin.platform.j_2).r.primary as io.flutter.plugin.platform.j_2).e
        val viewType = request.viewType as String
        // The view type is looked up in the factory registry, and an unregistered type raises
        // IllegalStateException naming that type.
        if (factoryRegistry.factories.get(viewType) == null) {
            throw IllegalStateException("Trying to create a platform view of unregistered type: $viewType")
        }
        throw ClassCastException()
    }

    /**
     * Returns true if either EventBuffer has items; only instances built through the kind
     * constructor's fallback branch have buffers here.
     */
    fun hasPending(): Boolean {
        return (primary as buffers.EventBuffer).isNotEmpty() || (secondary as buffers.EventBuffer).isNotEmpty()
    }

    fun postTypeface(result: fonts.TypefaceResult) {
        val handler = secondary as Handler
        val callback = primary as callbacks.CallbackAdapter
        val code = result.result
        // A nonzero result code posts a FailureTask carrying that code; zero posts a DeferredCall
        // carrying the typeface. Both are posted to the Handler in secondary, so the callback runs
        // on that handler's thread rather than the caller's.
        if (code != 0) {
            handler.post(tasks.FailureTask(callback, code))
        } else {
            handler.post(runnables.DeferredCall(callback, result.typeface, 3, false))
        }
    }

    /**
     * This and the other ScanRecord getters require primary to be a ScanRecord and return the
     * platform value as is, which can be null.
     */
    override fun getDeviceName2(): String? {
        return (primary as ScanRecord).deviceName
    }

    override fun handleEvent(disposable: disposables.Disposable) {
        // Places the disposable into the DisposableRef held in primary through Disposables.assign.
        rxsupport.Disposables.assign(primary as refs.DisposableRef, disposable)
    }

    override fun c(touch: channels.TouchEvent, callback: results.ResultCallback) {
        (secondary as io.flutter.plugin.platform.j_2).s(touch.viewId)
        (primary as io.flutter.plugin.platform.k_2).y.c(touch, callback)
    }

    /**
     * Values and errors are passed through unchanged to the observer in secondary.
     */
    override fun emitValue(value: Any?) {
        (secondary as rx.Observer).emitValue(value)
    }

    override fun getServiceUuids2(): MutableList<ParcelUuid>? {
        return (primary as ScanRecord).serviceUuids
    }

    override fun getAdvertisedBytes(): ByteArray? {
        return (primary as ScanRecord).bytes
    }

    override fun g(enabled: Boolean) {
        ((primary as io.flutter.plugin.platform.k_2).y.f as io.flutter.plugin.platform.k_2).u = enabled
    }

    /**
     * Acts as a factory: each call builds a fresh object from the two providers, and any kind
     * without its own branch falls through to the last one.
     */
    override fun get(): Any? {
        when (kind) {
            6 -> {
                val address = (primary as inject.InstanceFactory).instance as String
                val adapter = ((secondary as provider.Provider).get() as ble.AdapterWrapper).adapter
                // A missing adapter throws the shared missingAdapterError before any device
                // lookup; a malformed address makes the platform getRemoteDevice throw
                // IllegalArgumentException.
                if (adapter == null) {
                    throw ble.AdapterWrapper.missingAdapterError
                }
                val remoteDevice = adapter.getRemoteDevice(address)
                checks.Preconditions.checkProvided(remoteDevice)
                return remoteDevice
            }
            8 -> {
                val component = (primary as provider.Provider).get() as gatt.GattComponent
                val timeouts = secondary as timing.TimeoutSettings
                return operations.OperationFactory(component, timeouts)
            }
            10 -> {
                val operationQueue = (primary as provider.Provider).get() as queue.OperationQueue
                // The connection state is fetched through LazyValue.get on every call of this
                // factory.
                val state = (secondary as LazyValue).get() as connection.ConnectionState
                return modules.ConnectionComponent(operationQueue, state)
            }
            17 -> {
                val checker = (primary as provider.Provider).get() as ble.StatusChecker
                val permissions = (secondary as operations.PermissionListProvider).get() as Array<Array<String>>
                return ble.ScanPermissionCheck(checker, permissions)
            }
            18 -> {
                return ble.LocationServicesCheck(
                    (primary as modules.ServiceProvider).get() as ContentResolver,
                    (secondary as modules.ServiceProvider).get() as LocationManager
                )
            }
            19 -> {
                val checker = (primary as provider.Provider).get() as ble.StatusChecker
                val permissions = (secondary as modules.ValueProvider).get() as Array<Array<String>>
                return ble.ConnectPermissionCheck(checker, permissions)
            }
            else -> {
                // For example, a kind-5 instance reaches this branch and returns a new kind-20
                // handler holding the Context and status source.
                val context = (primary as provider.Provider).get() as Context
                val source = (secondary as modules.ValueProvider).get() as ble.StatusSource
                return ChannelHandler(context, source, 20, false)
            }
        }
    }

    /**
     * The same bridge object is set on both the primary's l and the secondary's j.
     */
    override fun h(bridge: io.flutter.view.k_2) {
        (primary as io.flutter.plugin.platform.k_2).l.a = bridge
        (secondary as io.flutter.plugin.platform.j_2).j.a = bridge
    }

    override fun getServiceData2(): MutableMap<ParcelUuid, ByteArray>? {
        return (primary as ScanRecord).serviceData
    }

    override fun j(viewId: Int, x: Double, y: Double) {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        (primary as io.flutter.plugin.platform.k_2).y.j(viewId, x, y)
    }

    override fun k(viewId: Int, direction: Int) {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        (primary as io.flutter.plugin.platform.k_2).y.k(viewId, direction)
    }

    override fun l(viewId: Int): Boolean {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        // The result comes only from the primary; the secondary s call happens first and is not
        // consulted.
        return (primary as io.flutter.plugin.platform.k_2).l(viewId)
    }

    override fun getServiceDataFor(uuid: ParcelUuid?): ByteArray? {
        return (primary as ScanRecord).getServiceData(uuid)
    }

    override fun handleMessage(buffer: ByteBuffer?, reply: messaging.BinaryReply) {
        when (kind) {
            // Kind 1 handles plain messages; any other kind treats the buffer as a method call.
            1 -> {
                val channel = secondary as BasicChannel
                try {
                    (primary as MessageHandler).onMessage(
                        channel.codec.decode(buffer),
                        ChannelHandler(0, this, reply)
                    )
                } catch (e: RuntimeException) {
                    // A RuntimeException is logged under a tag that includes the channel name,
                    // then answered with null so the sender is not left without a reply; decode
                    // errors land here too because decoding is inside the try.
                    Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
                    reply.reply(null)
                }
            }
            else -> {
                val channel = secondary as MethodCallChannel
                val codec = channel.codec
                // Unlike the kind-1 branch, decoding happens outside the try, so a malformed call
                // propagates to the caller instead of producing an error reply.
                val call = codec.decodeMethodCall(buffer)
                try {
                    (primary as MethodCallListener).onMethodCall(call, MethodResultReply(0, this, reply))
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
                    // The error envelope carries the exception message and the full stack trace as
                    // a string.
                    reply.reply(codec.encodeError(e.message, Log.getStackTraceString(e)))
                }
            }
        }
    }

    override fun getManufacturerData(manufacturerId: Int): ByteArray? {
        return (primary as ScanRecord).getManufacturerSpecificData(manufacturerId)
    }

    override fun onError(error: Throwable) {
        (secondary as rx.Observer).onError(error)
    }

    override fun subscribe(upstream: rx.Pipeline): rx.Stream {
        // The primary transformer is applied first and the secondary second; swapping the pair
        // reverses the order of the stream stages.
        return upstream.compose(primary as rx.StreamTransformer).compose(secondary as rx.StreamTransformer)
    }

    override fun handleKeyEvent(event: KeyEvent, callback: keys.KeyResponseCallback) {
        val action = event.action
        // Only key down and up are sent across the channel; any other action, such as
        // ACTION_MULTIPLE, is answered false at once.
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            // Both down and up events feed the combiner, so its state advances on every forwarded
            // event.
            val character = (secondary as text.CharacterCombiner).combine(event.unicodeChar)
            val flags = event.flags
            // getUnicodeChar(0) ignores meta state while unicodeChar applies it; with Shift held
            // on the A key, plainCodePoint is 97 and codePoint is 65.
            val plainCodePoint = event.getUnicodeChar(0)
            val codePoint = event.unicodeChar
            val keyCode = event.keyCode
            val scanCode = event.scanCode
            val metaState = event.metaState
            val sourceId = event.source
            val deviceId = event.deviceId
            val repeatCount = event.repeatCount
            val keyChannel = primary as channels.KeyEventChannel
            val responder = com.signify.hue.flutterreactiveble.channelhandlers.d_2(4, callback)
            val channel = keyChannel.channel
            val map = HashMap<String, Any>()
            // Because only down and up reach this point, any action other than down is sent as
            // keyup.
            map["type"] = if (action != KeyEvent.ACTION_DOWN) "keyup" else "keydown"
            map["keymap"] = "android"
            map["flags"] = flags
            map["plainCodePoint"] = plainCodePoint
            map["codePoint"] = codePoint
            map["keyCode"] = keyCode
            map["scanCode"] = scanCode
            map["metaState"] = metaState
            map["character"] = character.toString()
            map["source"] = sourceId
            map["deviceId"] = deviceId
            map["repeatCount"] = repeatCount
            // The reply to the send reaches the caller's callback only through two nested d_2
            // wrappers.
            channel.send(map, com.signify.hue.flutterreactiveble.channelhandlers.d_2(6, responder))
        } else {
            callback.respond(false)
        }
    }

    override fun r(request: common.CreationRequest) {
        (primary as io.flutter.plugin.platform.k_2).y.r(request)
        throw NullPointerException()
    }

    /**
     * Calls s on the secondary first, then on the primary.
     */
    override fun s(viewId: Int) {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        (primary as io.flutter.plugin.platform.k_2).s(viewId)
    }

    override fun t(viewId: Int) {
        (secondary as io.flutter.plugin.platform.j_2).s(viewId)
        (primary as io.flutter.plugin.platform.k_2).y.t(viewId)
    }

    override fun u(request: common.CreationRequest): Long {
        (primary as io.flutter.plugin.platform.k_2).y.u(request)
        throw NullPointerException()
    }

    override fun getServiceSolicitationUuids(): MutableList<ParcelUuid>? {
        // Build.VERSION_CODES.Q is API 29, so the raw-record parse is used on earlier releases.
        val record = primary as ScanRecord
        // Older platforms do not expose solicitation UUIDs, so they are parsed from the raw record.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) record.serviceSolicitationUuids
        else ble.ScanRecordParser.parse(record.bytes).solicitationUuids as MutableList<ParcelUuid>?
    }

    /**
     * Runs the primary's w before the secondary's.
     */
    override fun w() {
        (primary as io.flutter.plugin.platform.k_2).w()
        (secondary as io.flutter.plugin.platform.j_2).w()
    }

    override fun x(request: channels.ViewRequest) {
        (secondary as io.flutter.plugin.platform.j_2).s(request.viewId)
        (primary as io.flutter.plugin.platform.k_2).y.x(request)
    }

    override fun enqueueOperation(emitter: emitters.Emitter) {
        when (kind) {
            // Kind 7 runs the operation directly, passing the queue-release callback held in
            // primary.
            7 -> {
                val operation = secondary as operations.QueueOperation
                try {
                    operation.run(emitter, primary as callbacks.QueueRelease)
                } catch (e: DeadObjectException) {
                    emitter.fail(operation.deadObjectError(e))
                    operations.OperationLog.error(e, "QueueOperation terminated with a DeadObjectException")
                } catch (e: Throwable) {
                    emitter.fail(e)
                    operations.OperationLog.error(e, "QueueOperation terminated with an unexpected exception")
                }
            }
            15 -> {
                val operation = primary as operations.QueueOperation
                val entry = queue.QueueEntry(operation, emitter)
                val cancel = queue.QueueCancel(this, entry)
                // The cancellation is bound before the entry is added, so disposing the emitter
                // can remove an entry that is still waiting in the queue.
                rxsupport.Disposables.bindCancel(emitter, disposables.Cancellation(0, cancel))
                if (operations.OperationLog.isLoggable(Log.DEBUG)) {
                    operations.OperationLog.debug("QUEUED   %s(%d)", operation.javaClass.simpleName, System.identityHashCode(operation))
                }
                (secondary as queue.ClientQueue).queueHolder.queue.add(entry)
            }
            else -> {
                val operation = primary as operations.QueueOperation
                val entry = queue.QueueEntry(operation, emitter)
                val cancelAction = connection.CancelAction(1, this, entry)
                rxsupport.Disposables.bindCancel(emitter, rxsupport.CancellableAdapter(cancelAction))
                if (operations.OperationLog.isLoggable(Log.DEBUG)) {
                    operations.OperationLog.debug("QUEUED   %s(%d)", operation.javaClass.simpleName, System.identityHashCode(operation))
                }
                (secondary as queue.ConnectionQueue).queueHolder.queue.add(entry)
            }
        }
    }

    /**
     * Returns the manufacturer data keyed by manufacturer id straight from the ScanRecord.
     */
    override fun getManufacturerSpecificData2(): SparseArray<ByteArray>? {
        return (primary as ScanRecord).manufacturerSpecificData
    }
}
