package com.ralvanex.SmartPalette;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as an 800 x 1280 tablet would, follows it to the category menu, prints what
 * the screen holds and saves it as target/menu.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        menuview menu = AppHost.startMenu();
        View screen = menu.getWindow().getDecorView();
        GridView grid = (GridView) menu.findViewById(R.id.gridVie);
        // Glide decodes on its own threads and hands the bitmaps back on the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable) {
                shown++;
            }
        }
        System.out.println("categories: " + ((ListView) menu.findViewById(R.id.category)).getAdapter().getCount());
        System.out.println("grid title: " + ((TextView) menu.findViewById(R.id.Title)).getText());
        System.out.println("thumbnails: " + grid.getAdapter().getCount() + " in the grid, " + shown + " on the screen");
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/menu.png");
    }
}
