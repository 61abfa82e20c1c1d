/*
 * A value source, and InstanceFactory, which just holds one given instance.
 */
package inject

interface Factory {
    fun get(): Any?
}

class InstanceFactory(val instance: Any?)
