/*
 * Finds a BLE peripheral whose name matches a fixed pattern, connects to it and logs the digits in
 * its notifications, all through static state. BleSetting must run first: it creates the
 * RxBleClient and BluetoothManager that scanLeDevice and ble_run use, then starts a legacy LE scan
 * limited to SCAN_PERIOD. A match records macAddress, stops the scan and calls ble_run, which
 * opens an RxAndroidBle connection held by connectionDisposable. BleScanThread offers a second,
 * RxAndroidBle-based scan that ends the same way.
 */
package com.ralvanex.SmartPalette.Connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ralvanex.SmartPalette.MainActivity;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.UUID;

public class Bluetooth {
    public static Context B_Context;
    public static BluetoothManager bluetoothManager;
    public static Disposable connectionDisposable;
    public static String macAddress = null;
    /**
     * Turns true when a matching device is found and a connection is attempted, before any link
     * exists; bluetooth_connect turns true only once notifications are set up.
     */
    public static boolean ble_check = false;
    static boolean bluetooth_connect = false;
    static RxBleClient rxBleClient;
    static RxBleDevice device;
    static Disposable scanDisposable;
    /**
     * Milliseconds after which a scan started by scanLeDevice(true) is stopped if no device has
     * matched.
     */
    private final static long SCAN_PERIOD = 10000;
    private static Handler mHandler = new Handler();
    private static BluetoothAdapter mBluetoothAdapter;
    private static boolean mScanning;
    private static BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // getName() is null for devices that advertise no name; the exception is
                    // swallowed, so such devices are skipped.
                    try {
                        if (device.getName().matches("GOOPAL_.*")) {
                            macAddress = device.getAddress();
                            Log.e("TAG", "confirm: " + macAddress);
                            // The scan stops here, so later advertisements start no second link.
                            scanLeDevice(false);
                            ble_run();
                            ble_check = true;
                        }
                    } catch (Exception e) {
                    }

                }
            };

    public static void BleSetting(Context context) {

        rxBleClient = RxBleClient.create(context);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        scanLeDevice(true);
    }

    public static void ble_run() {


        device = rxBleClient.getBleDevice(macAddress);
        // Passing false asks for a direct connection rather than background auto-connect; the link
        // stays open while connectionDisposable remains subscribed.
        connectionDisposable = device.establishConnection(false)
                .flatMap(rxBleConnection -> rxBleConnection.setupNotification(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")))
                .doOnNext(notificationObservable -> {

                    Log.e("TAG", "DDDD: " + notificationObservable.toString());
                    bluetooth_connect = true;

                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(notificationObservable -> notificationObservable)
                .subscribe(
                        bytes -> {
                            // Decodes the payload with the platform charset and keeps only digits,
                            // e.g. a payload reading "T:23.5" logs "235".
                            Log.e("char", "bytes: " + new String(bytes).replaceAll("[^0-9]", ""));

                        },
                        throwable -> {
                            // An error ends the stream, including a dropped connection, and
                            // nothing here reconnects.
                            Log.e("notifi", "error: " + throwable.getMessage());
                        }
                );
    }

    private static void scanLeDevice(final boolean enable) {

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (enable) {
            // The delayed stop is posted on every start and never cancelled, so it also runs after
            // a match has already stopped the scan.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * subscribe returns at once, so run() ends immediately and results arrive on RxAndroidBle's
     * threads. The scan runs until scanDisposable is disposed, which a matching device does.
     */
    public static class BleScanThread extends Thread {
        @Override
        public void run() {
            super.run();
            scanDisposable = rxBleClient.scanBleDevices().subscribe(
                    rxBleScanResult -> {
                        Log.e("TAG", "scanning~");
                        Log.e("TAG", "name: " + rxBleScanResult.getBleDevice().getName());
                        Log.e("TAG", "mac: " + rxBleScanResult.getBleDevice().getMacAddress());
                        Toast.makeText(MainActivity.mContext, String.valueOf(rxBleScanResult.getBleDevice().getName()), Toast.LENGTH_LONG).show();
                        // String.valueOf turns a null name into "null", which fails the match
                        // instead of throwing.
                        if (String.valueOf(rxBleScanResult.getBleDevice().getName()).matches("GOOPAL_.*")) {
                            macAddress = rxBleScanResult.getBleDevice().getMacAddress();

                            Log.e("TAG", "confirm");
                            ble_run();
                            ble_check = true;
                            scanDisposable.dispose();
                        }
                    },
                    throwable -> {
                        Log.e("ble_device_scan", "error: " + throwable.getLocalizedMessage());
                    }
            );
        }

    }
}
