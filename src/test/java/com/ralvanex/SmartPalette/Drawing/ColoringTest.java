/*
 * Robolectric tests of the colouring screen, run with native graphics so that bitmaps hold real
 * pixels. Each test opens the screen the way the menu does, from a category thumbnail or from the
 * whiteboard row. It then feeds the DrawingSurface synthetic touch events and draws a frame after
 * each one, so the surface updates its layers. Pixels of the surface's bitmap and of the drawn
 * layer stack show the strokes, the clear button, the pinch zoom limits and the periodic autosave.
 */
package com.ralvanex.SmartPalette.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvanex.SmartPalette.AppHost;
import com.ralvanex.SmartPalette.FragMent.MenuGrid;
import com.ralvanex.SmartPalette.R;
import com.ralvanex.SmartPalette.Utils.Constant;
import com.ralvanex.SmartPalette.Utils.Prefs;
import com.ralvanex.SmartPalette.menuview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {
    menuview menu;
    ColoringActivity coloring;
    DrawingSurface surface;
    long time;

    @Before
    public void start() throws Exception {
        // The zoom is static and the pinch test leaves it at 5, so each test starts unzoomed.
        DrawingSurface.mScaleFactor = 1f;
        menu = AppHost.startMenu();
    }

    /** Opens the colouring screen from the menu row with the tag, and for a category its item. */
    void open(String tag, int position) {
        AppHost.tapCategory(menu, tag);
        // The whiteboard row opens the colouring screen at once; a category row first shows a
        // grid, and one of its items must be clicked.
        if (!tag.equals("wb")) {
            android.widget.GridView grid = (android.widget.GridView) menu.findViewById(R.id.gridVie);
            grid.performItemClick(grid, position, position);
        }
        // The menu starts the colouring screen through the application, so its intent is taken
        // from the application's shadow and the activity is built from it.
        coloring = Robolectric.buildActivity(ColoringActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        surface = (DrawingSurface) coloring.findViewById(R.id.drawing_surface);
    }

    /** One touch event; its pointers are given as x, y pairs. */
    void touch(int action, float... xy) {
        // Pointer i gets id i, so two x, y pairs make a two-finger event whose second pointer has
        // id 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Each event comes 20 ms after the one before, all with down time 0, so the surface sees
        // them in order with rising timestamps.
        time += 20;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // A frame: the surface draws and scales the layers.
        surface.draw(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    static Bitmap picture(android.widget.ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void categoryItemShowsItsSceneFittedToTheScreen() {
        // Position 6 loads scene/thumbs_c07.png, because ColoringActivity numbers the scene as
        // position + 1 in two digits after MenuGrid.th.
        open("c", 6);
        Bitmap picture = picture(ColoringActivity.Coloring_load_image);
        // This scene is resized to exactly the screen width and height that MainActivity recorded.
        assertEquals(Constant.SCREEN_W, picture.getWidth());
        assertEquals(Constant.SCREEN_H, picture.getHeight());
        assertEquals("thumbs_c", MenuGrid.th);
        // The scene's disc fills the centre.
        assertTrue(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) != Color.WHITE);
    }

    @Test
    public void whiteboardHasNoPictureAndClearMakesItTransparent() {
        open("wb", 0);
        // The whiteboard loads no picture, so the image view has no drawable.
        assertNull(picture(ColoringActivity.Coloring_load_image));
        stroke(50, 50, 150, 50);
        // A stroke from x 50 to x 150 at y 50 marks its midpoint.
        assertTrue(Color.alpha(surface.mBitmap.getPixel(100, 50)) > 0);
        coloring.findViewById(R.id.clear).performClick();
        // On the whiteboard, clear leaves the layer transparent, while on a category it turns the
        // layer white, as the next test shows.
        assertEquals(Color.TRANSPARENT, surface.mBitmap.getPixel(100, 50));
    }

    @Test
    public void strokeInTheChosenColourStaysVisibleOverThePictureAndClearWhitensIt() {
        open("c", 0);
        ViewGroup swatches = (ViewGroup) coloring.findViewById(R.id.swatches);
        int blue = coloring.getResources().getIntArray(R.array.palette_colors)[4];
        // The layout's own first child comes before the added swatches, so child 5 is colour 4,
        // and 4 is also saved as the selected index.
        swatches.getChildAt(1 + 4).performClick();
        assertEquals(4, Prefs.getColor_selected());
        View layers = coloring.findViewById(R.id.layers);
        // layers stacks the picture, the strokes and the guide, so drawing it gives what the user
        // sees at the stroke.
        Bitmap screen = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        stroke(20, 30, 200, 30);
        assertEquals(blue, surface.mBitmap.getPixel(100, 30));
        layers.draw(new Canvas(screen));
        int shown = screen.getPixel(100, 30);
        // The stroke still shows as mostly blue through the faint guide drawn above it.
        assertTrue(Color.blue(shown) > 200 && Color.red(shown) < 150);
        coloring.findViewById(R.id.clear).performClick();
        assertEquals(Color.WHITE, surface.mBitmap.getPixel(100, 30));
    }

    @Test
    public void movesUnderTheTouchToleranceAreIgnored() {
        open("wb", 0);
        // A move of 3 pixels draws nothing at x 43, while a move of 5 pixels does, so moves below
        // the touch tolerance are dropped rather than drawn.
        stroke(20, 100, 23, 100);
        assertEquals(Color.TRANSPARENT, surface.mBitmap.getPixel(43, 100));
        stroke(20, 200, 25, 200);
        assertTrue(Color.alpha(surface.mBitmap.getPixel(43, 200)) > 0);
    }

    @Test
    public void aPinchCommitsNoneOfTheLineBegunBeforeIt() {
        open("wb", 0);
        touch(MotionEvent.ACTION_DOWN, 50, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        // Pointer index 1 is packed into the action's index bits, so this adds a second finger and
        // turns the stroke into a pinch.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 150, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 100);
        stroke(50, 250, 150, 250);
        assertTrue(Color.alpha(surface.mBitmap.getPixel(100, 250)) > 0);
        // The line begun before the second finger went down is never committed, while a later
        // stroke still draws.
        assertEquals(Color.TRANSPARENT, surface.mBitmap.getPixel(100, 100));
    }

    @Test
    public void pinchZoomsTheThreeLayersAlikeWithinOneToFive() {
        open("c", 0);
        // The fingers start 200 pixels apart and spread to 240 and then to 300, so the zoom grows
        // past 1.2.
        touch(MotionEvent.ACTION_DOWN, 160, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 300);
        touch(MotionEvent.ACTION_MOVE, 160, 80, 160, 320);
        touch(MotionEvent.ACTION_MOVE, 160, 50, 160, 350);
        float zoom = DrawingSurface.mScaleFactor;
        assertTrue(zoom > 1.2f);
        // The picture, the strokes and the guide all carry the surface's zoom, so they stay
        // aligned with each other.
        for (View layer : new View[]{ColoringActivity.Coloring_load_image, ColoringActivity.Coloring_line, ColoringActivity.guide}) {
            assertEquals(zoom, layer.getScaleX(), 0.001f);
            assertEquals(zoom, layer.getScaleY(), 0.001f);
        }
        // With the fingers back at 200 pixels apart the zoom returns to 1, and a 2000-pixel span
        // is held at the upper bound of 5.
        touch(MotionEvent.ACTION_MOVE, 160, 100, 160, 300);
        assertEquals(1f, DrawingSurface.mScaleFactor, 0f);
        touch(MotionEvent.ACTION_MOVE, 160, -900, 160, 1100);
        assertEquals(5f, DrawingSurface.mScaleFactor, 0f);
    }

    @Test
    public void every101stTouchSavesTheMenuAndPosition() {
        open("c", 4);
        SharedPreferences prefs = coloring.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        // 100 taps of down and up leave the autosave flag unset; the next down, the 101st, saves
        // the flag, the menu id and the item position to PrefName.
        for (int i = 0; i < 100; i++) {
            touch(MotionEvent.ACTION_DOWN, 60, 60);
            touch(MotionEvent.ACTION_UP, 60, 60);
        }
        assertEquals(0, prefs.getInt("autosave", 0));
        touch(MotionEvent.ACTION_DOWN, 60, 60);
        assertEquals(1, prefs.getInt("autosave", 0));
        assertEquals("c", prefs.getString("savemenu", null));
        assertEquals(4, prefs.getInt("position", -1));
    }
}
