/*
 * An empty marker type passed to OperationFactory as its component.
 */
package gatt

interface GattComponent
