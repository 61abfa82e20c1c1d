/*
 * Receives the answer to a key event: whether it was handled.
 */
package keys

fun interface KeyResponseCallback {
    fun respond(handled: Boolean)
}
