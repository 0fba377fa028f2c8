/*
 * Checks the static settings helpers in Constant and Prefs, and the outlined CustomTextView.
 * Several tests write static fields such as SCREEN_W, SCREEN_H, isSound and DIFF_SCREEN_SIZE
 * directly, so results depend on those writes coming before the call under test. The view tests
 * draw into bitmaps to find the outline.
 */
package com.ralvanex.SmartPalette.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvanex.SmartPalette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void knownDeviceSizesAreMatchedAsWidthThenHeight() {
        // Argument order matters: 1280 x 720 matches, but the same numbers swapped do not.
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
        // Overwriting the static values after saving proves that LoadPrefs restores them from
        // storage rather than leaving what was in memory.
        Prefs.isSound = true;
        Constant.DIFF_SCREEN_SIZE = false;
        Prefs.LoadPrefs(context);
        assertFalse(Prefs.isSound);
        assertTrue(Constant.DIFF_SCREEN_SIZE);
    }

    @Test
    public void eraserStrokeIsKeptApartFromTheDrawingStroke() {
        Prefs.setColor_stroke(Constant.COLOR_STROKE[1]);
        Prefs.setEraser_stroke(Constant.ERASER_STROKE[3]);
        // Each value reads back unchanged, so the eraser stroke and the colour stroke are stored
        // separately.
        assertEquals(Constant.ERASER_STROKE[3], Prefs.getEraser_stroke());
        assertEquals(Constant.COLOR_STROKE[1], Prefs.getColor_stroke());
    }

    @Test
    public void picturesAreFittedToTheScreenAsHeightThenWidth() {
        Constant.SCREEN_W = 320;
        Constant.SCREEN_H = 470;
        // With a 320 x 470 screen, only the pair (320, 470) is accepted.
        assertFalse(Constant.checkImageSize(470, 320));
        assertTrue(Constant.checkImageSize(320, 470));
        // getResizedBitmap takes height before width. With (470, 320), a 100 x 50 bitmap becomes
        // 320 wide and 470 high and does not keep its 2:1 shape.
        Bitmap fitted = Constant.getResizedBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 470, 320);
        assertEquals(320, fitted.getWidth());
        assertEquals(470, fitted.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuTitleIsDrawnWithTheOutlineFromItsAttributes() {
        View menu = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.menu, null);
        CustomTextView title = (CustomTextView) menu.findViewById(R.id.Title);
        title.setText("Famous Painting");
        // An exact width of 600 with a free height gives the title its natural text height, and
        // the bitmap it is drawn into gets that same size.
        title.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        title.layout(0, 0, 600, title.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(600, title.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));
        boolean outline = false;
        // Scans every pixel for the #1A237E outline colour. Native graphics mode is what makes the
        // text actually render.
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                outline |= drawn.getPixel(x, y) == Color.parseColor("#1A237E");
            }
        }
        assertTrue(outline);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Paint.Join.ROUND, title.getPaint().getStrokeJoin());
    }

    @Test
    public void joinStylesMapToPaintJoinsAndNoColourMeansNoOutline() {
        Context context = Robolectric.buildActivity(android.app.Activity.class).get();
        Paint.Join[] joins = {Paint.Join.MITER, Paint.Join.BEVEL, Paint.Join.ROUND};
        String[] names = {"miter", "bevel", "round"};
        for (int i = 0; i < 3; i++) {
            AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.customStrokeColor, "#FF0000")
                    .addAttribute(R.attr.customStrokeJoinStyle, names[i]).build();
            CustomTextView view = new CustomTextView(context, attrs);
            // onDraw is called directly, so the paint's join and width come from the attributes
            // without a layout pass.
            view.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            assertEquals(joins[i], view.getPaint().getStrokeJoin());
            assertEquals(1f, view.getPaint().getStrokeWidth(), 0f);
        }
        CustomTextView plain = new CustomTextView(context, Robolectric.buildAttributeSet().build());
        plain.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // With no stroke colour attribute the stroke width stays 0, so no outline is drawn.
        assertEquals(0f, plain.getPaint().getStrokeWidth(), 0f);
    }
}
