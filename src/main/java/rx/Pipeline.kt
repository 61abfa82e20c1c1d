/*
 * Minimal stream types: an observer receives events, values and errors, and compose hands a
 * Pipeline to a transformer that returns the next Stream.
 */
package rx

interface Observer {
    fun handleEvent(disposable: disposables.Disposable)
    fun emitValue(value: Any?)
    fun onError(error: Throwable)
}

interface OnSubscribe {
    fun enqueueOperation(emitter: emitters.Emitter)
}

interface StreamTransformer {
    fun subscribe(upstream: Pipeline): Stream
}

open class Pipeline {
    fun compose(transformer: StreamTransformer): Stream = transformer.subscribe(this)
}

open class Stream : Pipeline()
