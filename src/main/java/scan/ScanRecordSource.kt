/*
 * The read side of an advertisement record: name, service UUIDs and data, manufacturer data,
 * solicitation UUIDs and the raw bytes, each possibly null.
 */
package scan

import android.os.ParcelUuid
import android.util.SparseArray

interface ScanRecordSource {
    fun getDeviceName2(): String?
    fun getServiceUuids2(): MutableList<ParcelUuid>?
    fun getAdvertisedBytes(): ByteArray?
    fun getServiceData2(): MutableMap<ParcelUuid, ByteArray>?
    fun getServiceDataFor(uuid: ParcelUuid?): ByteArray?
    fun getManufacturerData(manufacturerId: Int): ByteArray?
    fun getServiceSolicitationUuids(): MutableList<ParcelUuid>?
    fun getManufacturerSpecificData2(): SparseArray<ByteArray>?
}
