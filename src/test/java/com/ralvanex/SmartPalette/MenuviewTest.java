/*
 * Robolectric tests of the category menu's not-connected dialog and its memory callbacks. With
 * Bluetooth on and no palette linked, the menu opens a dialog. Its Connect button either scans
 * again or retries the palette already found, and its other button ends the app. A USB link keeps
 * the dialog from opening, and the link a retry opens is closed when the screen is recreated. The
 * last test checks that the low-memory and trim-memory callbacks empty Glide's bitmap pool.
 */
package com.ralvanex.SmartPalette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ralvanex.SmartPalette.Connect.Bluetooth;
import com.ralvanex.SmartPalette.Connect.BluetoothTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuviewTest {
    BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        // These statics would otherwise keep a palette address or the USB flag from an earlier
        // test.
        Bluetooth.macAddress = null;
        MainActivity.otg = false;
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Answers the not-connected dialog with its button. */
    static void notConnected(menuview menu, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is recognised by its positive button reading the bluetooth_connect string.
        assertEquals(menu.getString(R.string.bluetooth_connect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoPaletteKnownConnectScansAgain() throws Exception {
        menuview menu = AppHost.startMenu();
        // Waiting ten seconds ends the start-up scan, so any scan callback present afterwards
        // comes from the Connect button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        notConnected(menu, DialogInterface.BUTTON_POSITIVE);
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withAPaletteFoundConnectRetriesIt() throws Exception {
        menuview menu = AppHost.startMenu();
        // An address set after start stands for a palette the scan found, so Connect opens a GATT
        // to it instead of scanning.
        Bluetooth.macAddress = "AA:BB:CC:DD:EE:01";
        notConnected(menu, DialogInterface.BUTTON_POSITIVE);
        BluetoothTest.await(() -> !shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).getBluetoothGatts().isEmpty());
        // A rotation closes the old screen's link.
        menu.recreate();
        BluetoothTest.await(() -> shadowOf(shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void quitEndsTheApp() throws Exception {
        menuview menu = AppHost.startMenu();
        notConnected(menu, DialogInterface.BUTTON_NEGATIVE);
        // The negative button finishes the menu activity.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void withThePaletteOnUsbNoDialogOpens() throws Exception {
        MainActivity.otg = true;
        AppHost.startMenu();
        // ShadowDialog keeps the latest dialog shown, so null means that no dialog opened at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowMemoryAndTrimMemoryEmptyGlidesPool() throws Exception {
        menuview menu = AppHost.startMenu();
        BitmapPool pool = Glide.get(menu).getBitmapPool();
        pool.put(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // A bitmap put in the pool comes back from get, so the pool keeps it until something
        // empties it.
        assertNotNull(pool.get(40, 40, Bitmap.Config.ARGB_8888));
        pool.put(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // onLowMemory, and later onTrimMemory with TRIM_MEMORY_COMPLETE, each leave nothing in the
        // pool to take back.
        menu.onLowMemory();
        assertNull(pool.get(40, 40, Bitmap.Config.ARGB_8888));
        pool.put(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        menu.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(pool.get(40, 40, Bitmap.Config.ARGB_8888));
    }
}
