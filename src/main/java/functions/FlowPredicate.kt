/*
 * A test on a flow value, used to pick the first match.
 */
package functions

fun interface FlowPredicate {
    fun matches(value: Any?): Boolean
}
