/*
 * Kotlin's lazy synchronizes by default, so concurrent first calls still ask the provider once.
 */
package common

/** Asks [provider] once, on the first [get], and keeps its value. */
class LazyValue(private val provider: provider.Provider) {
    private val value by lazy { provider.get() }

    fun get(): Any? = value
}

class CreationRequest(val viewType: Any?)
