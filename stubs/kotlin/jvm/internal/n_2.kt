// Stand-in for the runtime's mutable boolean cell, which the flow operators share with their collectors.
package kotlin.jvm.internal

class n_2 {
    @JvmField
    var a = false
}
