/*
 * Checks ChannelHandler's ScanRecordSource answers for an advertisement that the platform
 * ScanRecord parsed, and the solicitation UUIDs on an SDK level below 29, where the same list is
 * expected.
 */
package app.platform

import android.bluetooth.le.ScanRecord
import android.os.Build
import android.os.ParcelUuid
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScanRecordTest {
    /**
     * Turns a hex string into bytes, two digits per byte.
     */
    private fun bytes(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private fun uuid(text: String) = ParcelUuid.fromString(text)
    private fun source(hex: String) = ChannelHandler(ScanRecord.parseFromBytes(bytes(hex)), null, 0, false)

    // Flags, name, service 0x180D, its data, maker 0x004C's data, solicitation UUIDs of 16, 32, 128 bits.
    private val advertisement = "020106" + "05094C616D70" + "03030D18" + "05160D18AABB" + "05FF4C000102" +
        "03140F18" + "051F78563412" + "1115" + "00112233445566778899AABBCCDDEEFF"
    /**
     * The record stores the bytes reversed, so 0F18 gives 180F, 78563412 gives 12345678, and the
     * 128-bit value reads back in reverse.
     */
    private val solicited = listOf(
        uuid("0000180F-0000-1000-8000-00805F9B34FB"),
        uuid("12345678-0000-1000-8000-00805F9B34FB"),
        uuid("FFEEDDCC-BBAA-9988-7766-554433221100"),
    )
    private val heartRate = uuid("0000180D-0000-1000-8000-00805F9B34FB")

    @Test
    fun answersFromTheRecord() {
        val source = source(advertisement)
        assertEquals("Lamp", source.getDeviceName2())
        assertEquals(listOf(heartRate), source.getServiceUuids2())
        assertArrayEquals(bytes(advertisement), source.getAdvertisedBytes())
        assertEquals(setOf(heartRate), source.getServiceData2()!!.keys)
        assertArrayEquals(bytes("AABB"), source.getServiceDataFor(heartRate))
        assertArrayEquals(bytes("0102"), source.getManufacturerData(0x4C))
        assertArrayEquals(bytes("0102"), source.getManufacturerSpecificData2()!!.get(0x4C))
        assertEquals(solicited, source.getServiceSolicitationUuids())
    }

    @Test
    fun solicitationUuidsAreParsedBeforeSdk29() {
        // Lowers SDK_INT to take the pre-29 path; finally sets a level again even if an assertion
        // fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            assertEquals(solicited, source(advertisement).getServiceSolicitationUuids())
            // A record with only flags has no solicitation UUIDs and yields an empty list, not
            // null.
            assertEquals(emptyList<ParcelUuid>(), source("020106").getServiceSolicitationUuids())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
