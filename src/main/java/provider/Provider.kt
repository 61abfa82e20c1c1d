/*
 * A source of one untyped value, read through get.
 */
package provider

fun interface Provider {
    fun get(): Any?
}
