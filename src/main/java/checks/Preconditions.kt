/*
 * checkProvided returns a provider's value and throws NullPointerException when it is null.
 */
package checks

object Preconditions {
    fun <T> checkProvided(value: T?): T = value ?: throw NullPointerException("A provider gave null")
}
