/*
 * Robolectric tests of the palette's Bluetooth LE link as the app sets it up at start: the
 * ten-second scan, how the palette is picked out of scan results, the GATT link and its
 * subscription to the palette's notifications, and the scan run through the library client once
 * scan permissions are granted. Each test starts with Bluetooth on, no palette known and the app
 * already launched through AppHost. Work done on other threads is waited for with await.
 */
package com.ralvanex.SmartPalette.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.ralvanex.SmartPalette.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    BluetoothAdapter adapter;

    /** Bluetooth is on, no palette is known yet, and the app has started. */
    @Before
    public void start() throws Exception {
        // Bluetooth.macAddress is static, so it is cleared here so that no palette address from an
        // earlier test carries over.
        Bluetooth.macAddress = null;
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        AppHost.startMenu();
    }

    /**
     * Polls the condition up to 200 times, running the main looper's pending tasks and sleeping 50
     * ms between tries, so work on other threads gets about ten seconds before the final assertion
     * fails the test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the remote device at the address with its advertised name set on the shadow; a null
     * name leaves the device unnamed.
     */
    BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void startScansForTenSecondsWithTheClientSetUp() {
        assertNotNull(Bluetooth.rxBleClient);
        // The scan thread that MainActivity starts registers exactly one LE scan callback, and
        // advancing the main looper's clock by ten seconds removes it.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void paletteScanResultConnectsAndLogsTheDigitsOfEachNotification() throws Exception {
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // A device with another name and a device with no name are both passed over, so no address
        // is recorded until the GOOPAL_01 device is seen.
        scan.onLeScan(device("00:11:22:33:44:55", "OTHER_01"), -40, new byte[0]);
        scan.onLeScan(device("00:11:22:33:44:56", null), -40, new byte[0]);
        assertNull(Bluetooth.macAddress);
        BluetoothDevice palette = device("AA:BB:CC:DD:EE:FF", "GOOPAL_01");
        scan.onLeScan(palette, -40, new byte[0]);
        assertEquals("AA:BB:CC:DD:EE:FF", Bluetooth.macAddress);
        // The scan stops at the palette, so its later advertisements open no second link.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The connection is made off the main looper, so the test waits until a GATT exists for
        // the palette.
        await(() -> !shadowOf(palette).getBluetoothGatts().isEmpty());

        // The palette's UART service, whose TX characteristic notifies.
        BluetoothGatt gatt = shadowOf(palette).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        // The app finds its services in the shadow's discoverable list, and allowing notification
        // on tx is what lets the app's subscription to it succeed.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(tx);
        // Reporting the connection is what moves the app on to discover the service and subscribe.
        shadowOf(palette).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The palette sends its readings until the app has subscribed.
        tx.setValue("T:12.5".getBytes());
        // Each round feeds the same notification straight to the GATT callback; the digits of
        // T:12.5 reach the char log as bytes: 125 only once the app's subscription is listening.
        await(() -> {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
            return ShadowLog.getLogsForTag("char").stream().anyMatch(item -> item.msg.equals("bytes: 125"));
        });
    }

    @Test
    public void libraryScanPassesUnnamedDevicesAndStopsAtThePalette() throws Exception {
        // With scan permissions granted, starting the app a second time also runs a scan through
        // the library client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.startMenu();
        await(() -> shadowOf(adapter).getLeScanCallbacks().size() == 2);
        // The library's callback is told apart from the app's own by the package of its class.
        BluetoothAdapter.LeScanCallback library = shadowOf(adapter).getLeScanCallbacks().stream()
                .filter(callback -> callback.getClass().getName().startsWith("com.polidea")).findFirst().get();
        // An unnamed result neither sets the address nor stops the library scan; the GOOPAL_02
        // result sets the address and removes the library's callback.
        library.onLeScan(device("00:11:22:33:44:57", null), -40, new byte[0]);
        library.onLeScan(device("AA:BB:CC:DD:EE:02", "GOOPAL_02"), -40, new byte[0]);
        await(() -> "AA:BB:CC:DD:EE:02".equals(Bluetooth.macAddress) && !shadowOf(adapter).getLeScanCallbacks().contains(library));
    }
}
