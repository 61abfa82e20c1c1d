/*
 * Pulls UUIDs out of an advertisement's structures whose type byte appears in uuidSizes, expands
 * 16- and 32-bit ones against the base UUID, and returns them wrapped in a ScanRecordParser. The
 * other classes only hold what an adapter lookup or a permission or location check needs.
 */
package ble

import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.location.LocationManager
import android.os.ParcelUuid
import java.math.BigInteger
import java.util.UUID

interface StatusChecker

interface StatusSource

class AdapterWrapper(val adapter: BluetoothAdapter?) {
    companion object {
        /**
         * One instance is made with the companion, so a thrown exception can be compared to it by
         * identity.
         */
        @JvmField
        val missingAdapterError = UnsupportedOperationException("This device has no Bluetooth adapter")
    }
}

class ScanPermissionCheck(val checker: StatusChecker, val permissions: Array<Array<String>>)

class ConnectPermissionCheck(val checker: StatusChecker, val permissions: Array<Array<String>>)

class LocationServicesCheck(val contentResolver: ContentResolver, val locationManager: LocationManager)

class ScanRecordParser(val solicitationUuids: List<ParcelUuid>) {
    companion object {
        private val baseUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")
        /**
         * Maps a structure's type byte to the width in bytes of each UUID it holds; any other type
         * gives size 0 and is skipped.
         */
        private val uuidSizes = mapOf(0x14 to 2, 0x1F to 4, 0x15 to 16)

        /** Reads the advertisement's data structures: length, type, data. */
        fun parse(bytes: ByteArray?): ScanRecordParser {
            val uuids = ArrayList<ParcelUuid>()
            var start = 0
            // Stops on null input, when fewer than two bytes remain for length and type, or at a
            // zero length byte.
            while (bytes != null && start + 1 < bytes.size && bytes[start] != 0.toByte()) {
                // The length byte counts the type byte plus the data, so end is one past the
                // structure; clamping to bytes.size stops an overlong length from overrunning the
                // array.
                val end = minOf(start + 1 + (bytes[start].toInt() and 0xFF), bytes.size)
                val size = uuidSizes[bytes[start + 1].toInt()] ?: 0
                var at = start + 2
                // A trailing partial UUID that does not fit before end is left out.
                while (size > 0 && at + size <= end) {
                    // Little-endian on air.
                    val value = BigInteger(1, bytes.copyOfRange(at, at + size).reversedArray())
                    val uuid = if (size == 16) UUID(value.shiftRight(64).toLong(), value.toLong())
                    else UUID(baseUuid.mostSignificantBits + (value.toLong() shl 32), baseUuid.leastSignificantBits)
                    uuids.add(ParcelUuid(uuid))
                    at += size
                }
                start = end
            }
            return ScanRecordParser(uuids)
        }
    }
}
