/*
 * Follows the app's start on installed expansion data. MainActivity must start menuview, and the
 * menu built from that intent shows the category list and the MenuGrid fragment. The test expects
 * 51 categories, the title "Famous Painting" and 27 grid items, so any change to that data must
 * update these counts.
 */
package com.ralvanex.SmartPalette;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanex.SmartPalette.FragMent.MenuGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheCategoryMenuWithFamousPainting() throws Exception {
        AppHost.installExpansion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(menuview.class.getName(), next.getComponent().getClassName());

        menuview menu = Robolectric.buildActivity(menuview.class, next).setup().get();
        // Idling lets work posted during setup fill the adapters before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51, ((ListView) menu.findViewById(R.id.category)).getAdapter().getCount());
        MenuGrid grid = (MenuGrid) menu.getFragmentManager().findFragmentById(R.id.menu);
        assertEquals("Famous Painting", ((TextView) grid.getView().findViewById(R.id.Title)).getText().toString());
        assertEquals(27, ((GridView) grid.getView().findViewById(R.id.gridVie)).getAdapter().getCount());
    }
}
