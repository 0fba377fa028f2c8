/*
 * Keeps settings in the private SharedPreferences file "MyPrefs", mirrored in static fields that
 * the rest of the app reads directly. LoadPrefs must run first: it creates the shared editor that
 * setSound and setDiffSize write through. LoadDiffSize sets only the preferences object, not the
 * editor. Only sound and the screen-size flag are persisted; the color and stroke setters change
 * memory only.
 */
package com.ralvanex.SmartPalette.Utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	private static final String PREFS_NAME = "MyPrefs";
	/**
	 * Current color index and stroke widths; lost on restart unless saved elsewhere.
	 */
	public static int color_selected,color_stroke,eraser_stroke;

	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	static int mWidth;
	static int mHeight;

	public static boolean isSound,buttontouch,drawtouch;

	public static BluetoothDevice deviceaddress;

	public static boolean keydown_value;
	public static void LoadPrefs(Context c) {
		settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		isSound = settings.getBoolean("sound", true);

		Constant.DIFF_SCREEN_SIZE = settings.getBoolean("diffsize", false);
		color_selected = settings.getInt("color_selected", 0);
		color_stroke = settings.getInt("color_stroke", Constant.COLOR_STROKE[0]);
		// Reads the same "color_stroke" key and default as color_stroke, so both start with equal
		// values.
		eraser_stroke = settings.getInt("color_stroke", Constant.COLOR_STROKE[0]);
	}
	/**
	 * Refreshes only the screen-size flag and leaves the editor as it was.
	 */
	public static void LoadDiffSize(Context c) {
		settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Constant.DIFF_SCREEN_SIZE = settings.getBoolean("diffsize", false);
	}

	public static void setSound(boolean s) {
		isSound = s;
		// commit writes synchronously; its boolean result is ignored.
		editor.putBoolean("sound", s).commit();
	}

	/**
	 * In memory only; nothing is written to preferences.
	 */
	public static void setColor_selected(int colorIndex) {
		color_selected = colorIndex;
	}

	public static int getColor_selected() {
		return color_selected;
	}	
	
	public static void setColor_stroke(int s) {
		color_stroke = s;
	}

	public static int getColor_stroke() {
		return color_stroke;
	}
	
	
	public static void setEraser_stroke(int s) {
		eraser_stroke = s;
	}

	public static int getEraser_stroke() {
		return eraser_stroke;
	}


	public static boolean getkeydown_value() {
		return keydown_value;
	}
	
	public static void setDiffSize(boolean b) {
		Constant.DIFF_SCREEN_SIZE = b;
		// Persisted, so the next LoadPrefs or LoadDiffSize restores this value.
		editor.putBoolean("diffsize", Constant.DIFF_SCREEN_SIZE).commit();
	}

	public static BluetoothDevice getDeviceaddress() {
		return deviceaddress;
	}

}
