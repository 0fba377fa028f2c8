package com.ralvanex.SmartPalette.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ralvanex.SmartPalette.FragMent.MenuGrid;
import com.ralvanex.SmartPalette.R;
import com.ralvanex.SmartPalette.Utils.Constant;
import com.ralvanex.SmartPalette.Utils.Prefs;
import com.ralvanex.SmartPalette.menuview;

import java.io.IOException;
import java.io.InputStream;

/**
 * The colouring screen, started with the extras "menuid" and "position". From the bottom up it
 * holds the picture, the strokes layer, the picture again as a faint guide, and the DrawingSurface
 * that takes the touches, above a bar with the colours and the clear button.
 */
public class ColoringActivity extends FragmentActivity {
    public static ImageView Coloring_line, Coloring_load_image, guide;
    public static Context mContext;
    public static int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);
        mContext = this;
        Coloring_load_image = findViewById(R.id.Coloring_load_image);
        Coloring_line = findViewById(R.id.Coloring_line);
        guide = findViewById(R.id.guide);
        String menuid = getIntent().getStringExtra("menuid");
        position = getIntent().getIntExtra("position", 0);
        // DrawingSurface.clear tells the whiteboard by menuview.menuid.
        menuview.menuid = menuid;

        // "ip" is the picked or filmed picture, "wb" the whiteboard with no picture, and any other
        // menu the item's scene in the expansion file, numbered like its thumbnail.
        Bitmap picture = null;
        if (menuid.equals("ip")) {
            picture = menuview.pickedPicture;
        } else if (!menuid.equals("wb")) {
            try (InputStream scene = MenuGrid.zipfile.getInputStream(
                    "scene/" + MenuGrid.th + String.format("%02d", position + 1) + ".png")) {
                picture = BitmapFactory.decodeStream(scene);
            } catch (IOException e) {
                Log.e("ColoringActivity", "scene: " + e);
            }
        }
        if (picture != null) {
            if (Constant.checkImageSize(picture.getHeight(), picture.getWidth())) {
                picture = Constant.getResizedBitmap(picture, Constant.SCREEN_H, Constant.SCREEN_W);
            }
            Coloring_load_image.setImageBitmap(picture);
            guide.setImageBitmap(picture);
        }

        final DrawingSurface drawingSurface = findViewById(R.id.drawing_surface);
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingSurface.clear();
            }
        });
        LinearLayout swatches = findViewById(R.id.swatches);
        final int[] colors = getResources().getIntArray(R.array.palette_colors);
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            View swatch = new View(this);
            swatch.setBackgroundColor(colors[i]);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawingSurface.setPathColor(colors[index]);
                    Prefs.setColor_selected(index);
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
