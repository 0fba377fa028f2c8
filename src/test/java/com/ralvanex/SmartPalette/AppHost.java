package com.ralvanex.SmartPalette;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The device's part in the tests: external storage with the placeholder expansion file in the
 * app's obb folder, as Google Play leaves it, and the app started as its launcher starts it.
 */
public class AppHost {
    public static final String EXPANSION = "main.114.com.ralvanex.SmartPalette.obb";

    public static File installExpansion() throws IOException {
        ShadowEnvironment.addExternalDir("external");
        Context app = RuntimeEnvironment.getApplication();
        app.getObbDir().mkdirs();
        File obb = new File(app.getObbDir(), EXPANSION);
        Files.copy(new File("stubs", EXPANSION).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return obb;
    }

    /** Starts MainActivity and follows it to the category menu. */
    public static menuview startMenu() throws IOException {
        installExpansion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult();
        menuview menu = Robolectric.buildActivity(menuview.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Taps the icon of the menu row with the given tag. */
    public static void tapCategory(menuview menu, String tag) {
        ListView category = (ListView) menu.findViewById(R.id.category);
        for (int i = 0; i < category.getAdapter().getCount(); i++) {
            View row = category.getAdapter().getView(i, null, category);
            View icon = row.findViewById(R.id.imageview);
            if (tag.equals(icon.getTag())) {
                icon.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + tag);
    }
}
