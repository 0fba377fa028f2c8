package com.ralvanex.SmartPalette.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void knownDeviceSizesAreMatchedAsWidthThenHeight() {
        assertFalse(Constant.checkDeviceSize(720, 1280));
        assertTrue(Constant.checkDeviceSize(1280, 720));
        assertTrue(Constant.checkDeviceSize(480, 1280));
    }

    @Test
    public void savedSoundAndSizeFlagAreReadBackByLoadPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.LoadPrefs(context);
        assertTrue(Prefs.isSound);
        Prefs.setSound(false);
        Prefs.setDiffSize(true);
        Prefs.isSound = true;
        Constant.DIFF_SCREEN_SIZE = false;
        Prefs.LoadPrefs(context);
        assertFalse(Prefs.isSound);
        assertTrue(Constant.DIFF_SCREEN_SIZE);
    }

    @Test
    public void picturesAreFittedToTheScreenAsHeightThenWidth() {
        Constant.SCREEN_W = 320;
        Constant.SCREEN_H = 470;
        assertFalse(Constant.checkImageSize(470, 320));
        assertTrue(Constant.checkImageSize(320, 470));
        Bitmap fitted = Constant.getResizedBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 470, 320);
        assertEquals(320, fitted.getWidth());
        assertEquals(470, fitted.getHeight());
    }
}
