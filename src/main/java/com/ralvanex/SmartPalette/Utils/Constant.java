/*
 * Holds app-wide mutable static UI state: screen size, stroke widths, palette type and the
 * screen-size flag that Prefs loads and saves. It also provides helpers to size views, scale
 * bitmaps and compare sizes with known or current screens. The nested SIZE class turns SCREEN_H
 * and SCREEN_W into pixel sizes. Its fields are computed once, when SIZE is first used, so both
 * screen fields must be set before then or every SIZE value is computed from zero.
 */
package com.ralvanex.SmartPalette.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ralvanex.SmartPalette.Connect.UsbService;

public class Constant {

	/**
	 * Selectable stroke widths; Prefs uses the first entry (20) as the default stroke.
	 */
	public static int[] COLOR_STROKE = { 20, 30, 40, 65 };
	public static int[] ERASER_STROKE = { 20, 30, 40, 65 };

	/**
	 * Read by SIZE only once, when that class is initialized; later changes do not resize SIZE
	 * values.
	 */
	public static int SCREEN_W;
	public static int SCREEN_H;

	
	/**
	 * Prefs loads and persists this under the "diffsize" key.
	 */
	public static boolean DIFF_SCREEN_SIZE = false;
	public static enum Palette_type_value{	SmartPalette,MiniPalette,MiniPaletteCH,AniPangPalette,WordBankPalette };
	/**
	 * Typed with the enum nested in UsbService, not the enum declared above, so values of the two
	 * are not interchangeable.
	 */
	public static UsbService.Palette_type_value Palette_type;
	/**
	 * Parameters come height first, then width; the view's existing LayoutParams are changed in
	 * place.
	 */
	public static void setViewSize(Activity a, int id, int h, int w) {
		a.findViewById(id).getLayoutParams().height = h;
		a.findViewById(id).getLayoutParams().width = w;

	}

	/**
	 * Arguments are height before width. The result comes from Bitmap.createScaledBitmap with
	 * filtering on, so a 400x200 bitmap asked for at 800x400 comes back scaled by 2 on each axis.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight,
				true);
	}

	/**
	 * Returns false if the given size is one of the known device sizes.
	 */
	public static boolean checkDeviceSize(int w, int h) {
		boolean devicestate = true;
		// The x and y arrays are paired by index: 480x800, 720x1280 and 800x1280.
		int[] device_size_x = { 480, 720, 800 };
		int[] device_size_y = { 800, 1280, 1280 };
		for (int i = 0; i < device_size_x.length; i++) {
			// Order matters: (720, 1280) matches and gives false, while (1280, 720) matches
			// nothing and gives true.
			if (device_size_x[i] == w && device_size_y[i] == h)
				devicestate = false;
		}

		return devicestate;
	}

	/**
	 * Returns true if the given size differs from the screen size.
	 */
	public static boolean checkImageSize(int h, int w) {
		boolean devicestate = true;
		// Returns false only when both dimensions equal the stored screen size; note the (h, w)
		// argument order.
		if (Constant.SCREEN_H == h && Constant.SCREEN_W == w) {
			devicestate = false;
		}
		return devicestate;
	}
	public static final class SIZE {

		public static final int BUTTON_VR_BIGGER = SCREEN_H / 1;
		public static final int BUTTON_V_BIG = SCREEN_H / 5;
		/**
		 * Integer division truncates: with SCREEN_H 1280 this gives 182.
		 */
		public static final int BUTTON_BIG = SCREEN_H / 7;
		public static final int BUTTON_MIDIUM = SCREEN_H / 9;
		public static final int BUTTON_SMALL = SCREEN_H / 15;
		
		/**
		 * With SCREEN_H 1280, BUTTON_MIDIUM is 142, so this is (int) 156.2 = 156.
		 */
		public static final int SETTING_PANEL_BOTTOM_MARGIN = (int) (BUTTON_MIDIUM * 1.1);
		
		public static final int HOME_BUTTON_MARGIN = 10;
		/**
		 * Division by a double, then truncation: 1280 / 8.3 = 154.2 gives 154.
		 */
		public static final int BUTTON_START_H = (int) (SCREEN_H / 8.3);
		public static final int BUTTON_START_W = (int) (SCREEN_W / 4.5);

		public static final int IMAGE_FEEDBACK_H = (int) (SCREEN_H / 1.88);
		public static final int IMAGE_FEEDBACK_W = (int) (SCREEN_W / 1.90);

		public static final int MENU_ABC_ITEM_H = (int) (SCREEN_H / 2.06);
		public static final int MENU_ABC_ITEM_W = (int) (SCREEN_W / 2.16);

		public static final int GRIDVIEW_ITEM_SIZE = (int) (SCREEN_H / 2.85);

		public static final int SHARE_BG_H = (int) (SCREEN_H / 2.51);
		public static final int SHARE_BG_W = (int) (SCREEN_W / 5.5);
		public static final int SHARE_BG_ITEM_H = (int) (SCREEN_H / 19.5);
		public static final int SHARE_BG_ITEM_W = (int) (SCREEN_W / 7.1);

		public static final int SHARE_BRUSH_SIZE = (int) (SCREEN_H / 5.5);
		public static final int SHARE_ERASER_SIZE = (int) (SCREEN_H / 6);

		public static final int SHARE_YES_NO_H = (int) (SCREEN_H / 14.5);
		public static final int SHARE_YES_NO_W = (int) (SCREEN_W / 8.72);
		
		public static final int SHARE_BACK_H = (int) (SCREEN_H / 14.5);
		/**
		 * This width and the ones below scale by SCREEN_H, not SCREEN_W.
		 */
		public static final int SHARE_BACK_W = (int) (SCREEN_H / 7.5);

		public static final int SHARE_CLEAR_BTN_SIZE = (int) (SCREEN_H / 9.7);

		public static final int SHARE_EARASER_BRUSH_SIZE_H = (int) (SCREEN_H / 7.3);
		public static final int SHARE_EARASER_BRUSH_SIZE_W = (int) (SCREEN_H / 4.8);

		public static final int SHARE_CLEAR_PAGE_H = (int) (SCREEN_H / 4.55);
		public static final int SHARE_CLEAR_PAGE_W = (int) (SCREEN_H / 5.4);

		public static final int PENCIL_H = (int) (SCREEN_H / 3.53);
		public static final int PENCIL_W = (int) (SCREEN_H / 10.53);
		/**
		 * Chained from PENCIL_H: with SCREEN_H 1280, PENCIL_H is 362, so this is (int) 172.4 =
		 * 172.
		 */
		public static final int COLOR_LISTVIEW_LAYOUT_H = (int) (PENCIL_H / 2.1);
	}
}
