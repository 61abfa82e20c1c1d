/*
 * Checks which object ChannelHandler's get builds for each kind number from its two sources, and
 * that the parts reach the built object unchanged, compared by identity. A Robolectric application
 * supplies a real content resolver and location service.
 */
package app.platform

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import ble.*
import common.LazyValue
import modules.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import provider.Provider

@RunWith(RobolectricTestRunner::class)
class FactoryTest {
    /**
     * Kind 6 is expected to return the remote device for the given address from the wrapped
     * adapter.
     */
    private fun device(adapter: BluetoothAdapter?) =
        ChannelHandler(inject.InstanceFactory("00:11:22:AA:BB:CC"), Provider { AdapterWrapper(adapter) }, 6, false).get()

    @Test
    fun remoteDeviceComesFromTheAdapter() {
        assertEquals("00:11:22:AA:BB:CC", (device(BluetoothAdapter.getDefaultAdapter()) as BluetoothDevice).address)
        // Without an adapter the shared missingAdapterError instance itself is thrown, not a fresh
        // exception.
        assertSame(AdapterWrapper.missingAdapterError, assertThrows(Exception::class.java) { device(null) })
    }

    @Test
    fun factoriesBuildFromWhatTheirProvidersGive() {
        val gatt = object : gatt.GattComponent {}
        val timeouts = object : timing.TimeoutSettings {}
        val factory = ChannelHandler(Provider { gatt }, timeouts, 8, false).get() as operations.OperationFactory
        assertSame(gatt, factory.component)
        assertSame(timeouts, factory.timeouts)

        val queue = queue.OperationQueue()
        val state = object : connection.ConnectionState {}
        var asked = 0
        // The state goes through LazyValue, so two get calls must ask its provider only once.
        val connections = ChannelHandler(Provider { queue }, LazyValue { asked++; state }, 10, false)
        val connection = connections.get() as ConnectionComponent
        assertSame(queue, connection.operationQueue)
        assertSame(state, connection.state)
        connections.get()
        assertEquals(1, asked)

        val checker = object : StatusChecker {}
        val lists = arrayOf(arrayOf("scan"))
        // Kinds 17, 19 and 18 build the scan permission, connect permission and location services
        // checks.
        val scan = ChannelHandler(Provider { checker }, operations.PermissionListProvider { lists }, 17, false).get()
        assertSame(checker, (scan as ScanPermissionCheck).checker)
        assertSame(lists, scan.permissions)
        val connect = ChannelHandler(Provider { checker }, ValueProvider { lists }, 19, false).get()
        assertSame(checker, (connect as ConnectPermissionCheck).checker)
        assertSame(lists, connect.permissions)

        val context = RuntimeEnvironment.getApplication()
        val locations = context.getSystemService(Context.LOCATION_SERVICE)
        val location = ChannelHandler(ServiceProvider { context.contentResolver }, ServiceProvider { locations }, 18, false)
            .get() as LocationServicesCheck
        assertSame(context.contentResolver, location.contentResolver)
        assertSame(locations, location.locationManager)

        val status = object : StatusSource {}
        // Kind 0 is expected to yield another ChannelHandler of kind 20 holding the two provided
        // values.
        val other = ChannelHandler(Provider { context }, ValueProvider { status }, 0, false).get() as ChannelHandler
        assertEquals(20, other.kind)
        assertSame(context, other.primary)
        assertSame(status, other.secondary)
    }
}
