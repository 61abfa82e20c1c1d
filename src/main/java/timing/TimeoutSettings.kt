/*
 * An empty marker type handed to OperationFactory as its timeouts.
 */
package timing

interface TimeoutSettings
