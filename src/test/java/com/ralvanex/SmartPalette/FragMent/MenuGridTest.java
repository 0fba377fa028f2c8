/*
 * Robolectric tests of the thumbnail grid fragment in the category menu, which takes its scenes
 * from the expansion file that AppHost installs. They cover how a menu's items are split into
 * pages and how a tap counts the item in the Firebase Realtime Database and opens the colouring
 * screen. They also cover how missing scene entries show as empty slots. The remaining tests check
 * the cards that the famous-painting and English menus show before colouring, including the
 * English narration played through MenuGrid.soundPlayer.
 */
package com.ralvanex.SmartPalette.FragMent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.ralvanex.SmartPalette.AppHost;
import com.ralvanex.SmartPalette.Drawing.ColoringActivity;
import com.ralvanex.SmartPalette.R;
import com.ralvanex.SmartPalette.menuview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuGridTest {
    menuview menu;

    @Before
    public void start() throws Exception {
        // The media player shadow is the device's audio: every clip lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The sound flag is static, so it is turned on before the menu starts, which lets the
        // English card play its narration.
        MenuGrid.sound_toggle = true;
        menu = AppHost.startMenu();
    }

    MenuGrid grid() {
        // The grid is the framework fragment held in the menu activity's R.id.menu container.
        return (MenuGrid) menu.getFragmentManager().findFragmentById(R.id.menu);
    }

    void tapThumbnail(int position) {
        GridView gridView = (GridView) grid().getView().findViewById(R.id.gridVie);
        gridView.performItemClick(gridView, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent coloringStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads an item's tap count from the path select_itmes2, then the month, then category_ plus
     * the category, then the item id. It runs a transaction that commits the value unchanged and
     * keeps what it saw; null means the item has no count yet.
     */
    static Integer count(String category, String item) {
        // The month key uses the pattern shown in the default locale, the same node the app's taps
        // increment.
        String month = new SimpleDateFormat("yyyy년 MM월", Locale.getDefault()).format(Calendar.getInstance().getTime());
        Integer[] value = new Integer[1];
        FirebaseDatabase.getInstance().getReference().child("select_itmes2").child(month).child("category_" + category)
                .child(item).child("count").runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        value[0] = mutableData.getValue(Integer.class);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                    }
                });
        return value[0];
    }

    @Test
    public void tappingACategoryIconShowsItsTitleAndFirstPage() {
        AppHost.tapCategory(menu, "c");
        assertEquals("Animal", ((TextView) grid().getView().findViewById(R.id.Title)).getText().toString());
        // The expansion file holds 84 "c" scenes; a page holds itemcount (82) of them.
        assertEquals(84, grid().item_list.length);
        GridView gridView = (GridView) grid().getView().findViewById(R.id.gridVie);
        assertEquals(82, gridView.getAdapter().getCount());
        // 84 items at 82 per page need two pages.
        assertEquals(2, grid().arr_grid_list.size());
    }

    @Test
    public void aMenuWithNoPageSizeShowsAllItsItemsOnOnePage() {
        // The d menu is opened directly through the menu activity instead of through its row.
        menu.callFragment("d");
        shadowOf(Looper.getMainLooper()).idle();
        // All 36 items of the d menu go on a single page.
        assertEquals(36, ((GridView) grid().getView().findViewById(R.id.gridVie)).getAdapter().getCount());
        assertEquals(1, grid().arr_grid_list.size());
    }

    @Test
    public void aGridTheSystemRecreatedStillCountsTaps() {
        // Fragment.instantiate builds a new grid with its no-argument constructor, as the system
        // does when it recreates one.
        menu.getFragmentManager().beginTransaction().replace(R.id.menu, android.app.Fragment.instantiate(menu, MenuGrid.class.getName())).commitNow();
        Integer before = count("a", "a04");
        // Position 3 in the a grid is item a04, numbered as position + 1 in two digits.
        tapThumbnail(3);
        assertEquals(Integer.valueOf(before == null ? 1 : before + 1), count("a", "a04"));
    }

    @Test
    public void missingExpansionEntriesLeaveEmptySlotsAtTheEnd() throws Exception {
        // An expansion file that holds only the first and third "b" scenes.
        java.io.File obb = AppHost.installExpansion();
        // Copies just two entries into a new zip and renames it over the expansion file, so b02
        // and every b scene after b03 are missing.
        java.io.File partial = new java.io.File(obb.getParent(), "partial.zip");
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(obb));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(partial))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("scene/thumbs_b01.png") || entry.getName().equals("scene/thumbs_b03.png")) {
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    in.transferTo(out);
                }
            }
        }
        assertTrue(partial.renameTo(obb));
        AppHost.tapCategory(menu, "b");
        Object[] items = grid().item_list;
        // The menu still has 36 slots; the two scenes that were found fill the first two, and the
        // rest are left null.
        assertEquals(36, items.length);
        assertNotNull(items[0]);
        assertNotNull(items[1]);
        assertNull(items[2]);
    }

    @Test
    public void tappingAThumbnailOpensItToColourAndCountsEachTap() {
        AppHost.tapCategory(menu, "c");
        // Position 2 is item c03; its count is read first because the database may already hold a
        // count for it.
        Integer before = count("c", "c03");
        tapThumbnail(2);
        Intent intent = coloringStarted();
        assertEquals("c", intent.getStringExtra("menuid"));
        assertEquals(2, intent.getIntExtra("position", -1));
        int first = before == null ? 1 : before + 1;
        assertEquals(Integer.valueOf(first), count("c", "c03"));
        // A second tap on the same item adds one more, and another item keeps a count of its own.
        tapThumbnail(2);
        assertEquals(Integer.valueOf(first + 1), count("c", "c03"));
        Integer other = count("c", "c01");
        tapThumbnail(0);
        assertEquals(Integer.valueOf(other == null ? 1 : other + 1), count("c", "c01"));
    }

    @Test
    public void famousPaintingCardShowsTheItemAndNextOpensIt() {
        // With no category tapped, the grid shows the a menu, whose item at position 1 opens a
        // card with the painting's title, description and thumbnail instead of going straight to
        // colouring.
        tapThumbnail(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The Starry Night", ((TextView) dialog.findViewById(R.id.dialog_text_view)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_contents_view)).getText().toString().contains("van Gogh"));
        assertTrue(((ImageView) dialog.findViewById(R.id.thumbs_image)).getDrawable() instanceof BitmapDrawable);
        // The card's positive button starts colouring with the same menu and position.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = coloringStarted();
        assertEquals("a", intent.getStringExtra("menuid"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void englishCardShowsTheWordAndPlaysItsNarration() {
        AppHost.tapCategory(menu, "e");
        // Position 9 is item 10 of the e menu, whose card shows the word Jam in the colour checked
        // below.
        tapThumbnail(9);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView word = (TextView) dialog.findViewById(R.id.english_divo_textview);
        assertEquals("Jam", word.getText().toString());
        assertEquals(Color.parseColor("#1976D2"), word.getCurrentTextColor());
        assertNotNull(((ImageView) dialog.findViewById(R.id.thumbs_image)).getDrawable());
        // Item 10's narration, in English outside ko_KR, plays at once.
        Uri clip = Uri.parse("android.resource://com.ralvanex.SmartPalette/raw/sound_e010_en");
        // The player is checked for the clip's raw resource and for having started.
        ShadowMediaPlayer player = shadowOf(MenuGrid.soundPlayer);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The speaker waits for the clip to end, then plays it again.
        dialog.findViewById(R.id.ic_speaker).performClick();
        // A tap while the clip is still playing keeps the same player.
        assertEquals(player, shadowOf(MenuGrid.soundPlayer));
        player.invokeCompletionListener();
        // After the completion callback, the speaker makes a new player and starts it.
        dialog.findViewById(R.id.ic_speaker).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MenuGrid.soundPlayer).getState());
        assertFalse(player == shadowOf(MenuGrid.soundPlayer));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("e", coloringStarted().getStringExtra("menuid"));
        // Dismissing released the player, so the next card plays its own clip.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MenuGrid.soundPlayer).getState());
        // Item 1 then starts a new player instead of the released one.
        tapThumbnail(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MenuGrid.soundPlayer).getState());
    }
}
