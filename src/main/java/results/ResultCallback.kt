/*
 * An empty marker interface that result callbacks implement.
 */
package results

interface ResultCallback
