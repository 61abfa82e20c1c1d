/*
 * Keeps factories by string key in a plain HashMap.
 */
package registry

interface RegistryCallback

class Registry {
    val factories = HashMap<String, Any>()
}
