package com.ralvanex.SmartPalette;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ralvanex.SmartPalette.Connect.Bluetooth;
import com.ralvanex.SmartPalette.Utils.Constant;
import com.ralvanex.SmartPalette.Utils.Prefs;

/**
 * The start. It records the screen size and the saved settings, sets the palette search going and
 * opens the category menu.
 */
public class MainActivity extends Activity {
    /**
     * True while the palette is linked by USB (OTG); the not-connected dialog is then never shown.
     */
    public static boolean otg = false;
    public static Context mContext;
    /**
     * The saved sound setting, read once at the start.
     */
    public static boolean SoundToggle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Set before Constant.SIZE is first used, since its sizes are computed from these once.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Constant.SCREEN_W = displayMetrics.widthPixels;
        Constant.SCREEN_H = displayMetrics.heightPixels;
        Prefs.LoadPrefs(this);
        Prefs.setDiffSize(Constant.checkDeviceSize(Constant.SCREEN_W, Constant.SCREEN_H));
        SoundToggle = Prefs.isSound;
        // BleSetting creates the client that BleScanThread scans with.
        Bluetooth.BleSetting(this);
        new Bluetooth.BleScanThread().start();
        startActivity(new Intent(this, menuview.class));
        finish();
    }
}
