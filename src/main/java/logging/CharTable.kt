package logging

object CharTable {
    @JvmField
    val characters = "0123456789ABCDEF".toCharArray()
}
