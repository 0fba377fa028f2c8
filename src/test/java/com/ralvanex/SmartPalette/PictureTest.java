/*
 * Drives the menu's picture flow under Robolectric. A gallery pick or a camera shot comes back
 * through onActivityResult, a dialog asks whether to sketch it, and the colouring screen opens
 * with the picture. In each test, pick or the camera setup feeds in a one-colour PNG, answer
 * presses a dialog button and waits for the colouring intent, and centre reads the middle pixel of
 * the shown image.
 */
package com.ralvanex.SmartPalette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.ralvanex.SmartPalette.Adapter.ControlListAdapter;
import com.ralvanex.SmartPalette.Drawing.ColoringActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
    menuview menu;

    @Before
    public void start() throws Exception {
        // menuid is static and outlives each test, so it is cleared before the menu starts.
        menuview.menuid = "";
        menu = AppHost.startMenu();
    }

    /**
     * Every pixel has the same colour, so any pixel of the decoded or rescaled picture reads back
     * as that colour.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Picks a picture of the colour in the gallery, as the picker app hands it back. */
    void pick(int color) {
        AppHost.tapCategory(menu, "ip");
        // The request also lands in the plain started-activities queue. Taking it from there too
        // leaves that queue empty, so answer sees only the colouring intent.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(menu).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the PNG for this URI when the menu opens the returned data.
        shadowOf(menu.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(color)));
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Runs work posted to the main looper, so the dialog that answer expects is up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the "sketch?" dialog and returns the colouring screen that opens. */
    ColoringActivity answer(int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        Intent next = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), while the picture is prepared. Until
        // the colouring intent appears, the latest dialog must be the progress spinner. If no
        // intent appears, next stays null and the test fails at the extra check.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(menu).getNextStartedActivity();
            if (next == null) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
                Thread.sleep(100);
            }
        }
        assertEquals("ip", next.getStringExtra("menuid"));
        return Robolectric.buildActivity(ColoringActivity.class, next).setup().get();
    }

    static int centre(ColoringActivity coloring) {
        // Reads the static Coloring_load_image. The middle pixel, e.g. (32, 24) for an unscaled 64
        // x 48 picture, is compared with the fed colour.
        Bitmap shown = ((BitmapDrawable) ColoringActivity.Coloring_load_image.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void pickedPictureOpensToColourWithoutSketch() throws Exception {
        pick(Color.GREEN);
        // The negative button skips sketching, so the green picture opens as it was picked.
        assertEquals(Color.GREEN, centre(answer(DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void sketchRunsBothFiltersBehindTheSpinnerThenOpensThePicture() throws Exception {
        pick(Color.BLUE);
        // The bitmap is kept so the test can check afterwards that sketching recycled it.
        Bitmap picked = menuview.pickedPicture;
        ColoringActivity coloring = answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menuview.sketch);
        assertTrue(picked.isRecycled());
        // GPUImage returns an unfiltered copy of its image, so both filters leave the centre blue.
        assertEquals(Color.BLUE, centre(coloring));
    }

    @Test
    public void cameraWithoutPermissionOnlyToastsAndALaterPickReadsThePickedPicture() throws Exception {
        AppHost.tapCategory(menu, "f_camera");
        // Without the CAMERA permission the tap only shows a toast and starts nothing. The later
        // pick shows that the gallery path still works.
        assertEquals(menu.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        pick(Color.RED);
        assertEquals(Color.RED, centre(answer(DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndItsPhotoOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(camera);
        // The default category is needed for the implicit ACTION_IMAGE_CAPTURE intent to resolve
        // to the registered camera activity.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(camera, capture);
        AppHost.tapCategory(menu, "f_camera");
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(menu).getNextStartedActivity());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority. The file behind it is
        // ControlListAdapter's static imageFilePath in the external Pictures folder.
        assertEquals("com.ralvanex.SmartPalette.provider", output.getAuthority());
        File photo = new File(ControlListAdapter.imageFilePath);
        assertEquals(menu.getExternalFilesDir("Pictures"), photo.getParentFile());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.YELLOW));
        }
        // The result carries no data intent because the photo is already at EXTRA_OUTPUT, so the
        // menu must read imageFilePath.
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Color.YELLOW, centre(answer(DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void cancelledResultOpensNothingAndAnotherRequestClearsTheSelection() {
        AppHost.tapCategory(menu, "ip");
        shadowOf(menu).getNextStartedActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        menu.onActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled result must show no new dialog and start nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(menu).getNextStartedActivity());
        menuview.menuid = "f_camera";
        // An OK result for request code 7 with no data clears the menuid set just before.
        menu.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("", menuview.menuid);
    }
}
