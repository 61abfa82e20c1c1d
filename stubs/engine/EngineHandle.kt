// Stand-ins for the engine's binding and its native handle.
package engine

class EngineBinding

class EngineHandle(private val surfaceControl: Boolean) {
    fun IsSurfaceControlEnabled() = surfaceControl
}
