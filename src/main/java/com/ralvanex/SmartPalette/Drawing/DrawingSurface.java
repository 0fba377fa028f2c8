/*
 * A custom View that lets the user finger-paint strokes onto an off-screen bitmap and pinch-zoom
 * the drawing together with three image views held statically by ColoringActivity. onTouchEvent
 * feeds every event to the ScaleGestureDetector first. It then routes single-finger drags through
 * touchStart, touchMove and touchUp, which build a Path and commit it to mBitmap through mCanvas
 * on release. onDraw applies the current scale and pivot to its own canvas and to those image
 * views, draws the live path and hands the bitmap to Coloring_line. Paint, path, scale factor and
 * canvas are static and shared by all instances, and onSizeChanged must run before onDraw or
 * touchUp because it creates mBitmap and mCanvas.
 */
package com.ralvanex.SmartPalette.Drawing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ralvanex.SmartPalette.menuview;

public class DrawingSurface extends View {

	private float mX, mY;
	/**
	 * Minimum movement in pixels along either axis before touchMove extends the path; a move of 3
	 * px in x and 2 px in y adds nothing and leaves mX, mY unchanged.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Counts ACTION_DOWN events; on the 101st press onTouchEvent writes an autosave record and
	 * resets the count to zero.
	 */
	int auto_touch_count;

	/**
	 * Accumulated zoom, multiplied by each pinch step in ScaleListener and kept between 1 and 5.
	 */
	public static float mScaleFactor = 1.f;

	public static Paint paint;

	static Context context;
	private ScaleGestureDetector mScaleDetector;

	public static int mStrokeColor = Color.RED;
	Bitmap copybit;

	/**
	 * Stroke being drawn now; onDraw paints it live, and touchUp draws it into mBitmap and then
	 * resets it.
	 */
	private static Path mPath;

	public static Canvas mCanvas;
	Bitmap mBitmap;

	public static float zoomlevel = 1f;

	private int mActivePointerId = INVALID_POINTER_ID;
	private static final int INVALID_POINTER_ID = -1;

	float mPosX, mPosY;

	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Focus of the last pinch step, used as the zoom pivot in onDraw and to map touch points back
	 * in onTouchEvent.
	 */
	private float mLastGestureX;
	private float mLastGestureY;

	int posX1 = 0, posY1 = 0;
	int act, newPointerIndex;
	float pointX, pointY;
	float mx, my;
	boolean isDeleting;
	int pointerIndex;
	int pointerId;
	static final int NONE = 0;
	static final int DRAG = 1;

	static final int ZOOM = 2;
	/**
	 * DRAG after the first finger, ZOOM after a second finger, NONE after release; decides whether
	 * moves extend the path and whether lifting commits it.
	 */
	int mode = NONE;
	public static PointF mid = new PointF();
	float midpointX;
	float midpointY;
	float oldDist = 1f;
	float newDist = 1f;

	public DrawingSurface(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		// we set a new Path
		mPath = new Path();

		// and we set a new Paint with the desired attributes
		paint = new Paint();
		paint.setColor(Color.parseColor("#fae2b2"));
		paint.setStrokeWidth(41);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setAntiAlias(true);
		// Set after setColor, so it overrides the alpha of the starting color; setPathColor later
		// replaces it with the new color's own alpha.
		paint.setAlpha(200);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A fresh bitmap is made on every size change, so strokes committed before the change are
		// not carried over.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(Color.TRANSPARENT);
		mCanvas = new Canvas(mBitmap);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		// While a pinch is active the pivot is the detector's focus, otherwise the last recorded
		// focus, so this canvas and the three image views stay at the same scale and pivot.
		if (mScaleDetector.isInProgress()) {
			canvas.scale(mScaleFactor, mScaleFactor,
					mScaleDetector.getFocusX(), mScaleDetector.getFocusY());
			ColoringActivity.Coloring_line.setScaleX(mScaleFactor);
			ColoringActivity.Coloring_line.setScaleY(mScaleFactor);
			ColoringActivity.Coloring_line.setPivotX(mScaleDetector.getFocusX());
			ColoringActivity.Coloring_line.setPivotY(mScaleDetector.getFocusY());
			ColoringActivity.Coloring_load_image.setScaleX(mScaleFactor);
			ColoringActivity.Coloring_load_image.setScaleY(mScaleFactor);
			ColoringActivity.Coloring_load_image.setPivotX(mScaleDetector.getFocusX());
			ColoringActivity.Coloring_load_image.setPivotY(mScaleDetector.getFocusY());
			ColoringActivity.guide.setScaleX(mScaleFactor);
			ColoringActivity.guide.setScaleY(mScaleFactor);
			ColoringActivity.guide.setPivotX(mScaleDetector.getFocusX());
			ColoringActivity.guide.setPivotY(mScaleDetector.getFocusY());
		} else {
			canvas.scale(mScaleFactor, mScaleFactor, mLastGestureX,
					mLastGestureY);
			ColoringActivity.Coloring_line.setScaleX(mScaleFactor);
			ColoringActivity.Coloring_line.setScaleY(mScaleFactor);
			ColoringActivity.Coloring_line.setPivotX(mLastGestureX);
			ColoringActivity.Coloring_line.setPivotY(mLastGestureY);
			ColoringActivity.Coloring_load_image.setScaleX(mScaleFactor);
			ColoringActivity.Coloring_load_image.setScaleY(mScaleFactor);
			ColoringActivity.Coloring_load_image.setPivotX(mLastGestureX);
			ColoringActivity.Coloring_load_image.setPivotY(mLastGestureY);
			ColoringActivity.guide.setScaleX(mScaleFactor);
			ColoringActivity.guide.setScaleY(mScaleFactor);
			ColoringActivity.guide.setPivotX(mLastGestureX);
			ColoringActivity.guide.setPivotY(mLastGestureY);
		}
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawPath(mPath, paint);
		ColoringActivity.Coloring_line.setImageBitmap(mBitmap);

		mCanvas = new Canvas(mBitmap);
		canvas.restore();
		// Calling invalidate inside onDraw schedules another frame, so the view redraws
		// continuously.
		invalidate();
	}

	private void touchStart(float x, float y) {
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		invalidate();
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves through the midpoint of the last and new point, using the last point as
			// control; from (0,0) to (10,4) this adds quadTo(0,0,5,2) and moves mX to 10.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

		invalidate();

	}

	private void touchUp() {
		// Extends to the last accepted point, covering the half segment the midpoint curve left
		// open.
		mPath.lineTo(mX, mY);
		// commit the path to our off-screen
		mCanvas.drawPath(mPath, paint);
		ColoringActivity.Coloring_line.setImageBitmap(mBitmap);

		mCanvas = new Canvas(mBitmap);

		// kill this so we don't double draw
		mPath.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first, so isInProgress already reflects this event in the
		// switch below.
		mScaleDetector.onTouchEvent(event);
		final int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		if (mScaleFactor == 1) {
			posX1 = (int) event.getX();
			posY1 = (int) event.getY();
			x = event.getX();
			y = event.getY();
		} else {
			// map the touch point back into unscaled canvas coordinates
			float scaledGestureX = mLastGestureX / mScaleFactor;
			float scaledGestureY = mLastGestureY / mScaleFactor;
			// Inverts canvas.scale around the last focus; with scale 2 and mLastGestureX 100, a
			// touch at 300 gives 300/2 + 100 - 50 = 200, which scales back to 100 + 2 * (200 -
			// 100) = 300.
			x = event.getX() / mScaleFactor + mLastGestureX - scaledGestureX;
			y = event.getY() / mScaleFactor + mLastGestureY - scaledGestureY;
			Log.e("BBB", "getX : " + event.getX());
			Log.e("BBB", "getRawX : " + event.getRawX());
		}
		Log.d("zoom", "mScaleFactor: " + mScaleFactor);
		pointX = event.getX();
		pointY = event.getY();
		act = event.getAction();

		// Masking strips the pointer-index bits carried by ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP so the cases match.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			posX1 = (int) event.getX();
			posY1 = (int) event.getY();

			mLastTouchX = posX1;
			mLastTouchY = posY1;
			auto_touch_count++;
			Log.d("zoom", "mode=DRAG");
			if (auto_touch_count > 100) {
				Log.e("autosave", "prefmenu: " + menuview.prefmenu + " position: "
						+ ColoringActivity.position);
				// Stores an autosave flag, the current menu and position under "PrefName"; commit
				// writes synchronously.
				SharedPreferences preferences = ColoringActivity.mContext.getSharedPreferences(
						"PrefName", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("autosave", 1);
				editor.putString("savemenu", menuview.prefmenu);
				editor.putInt("position", ColoringActivity.position);
				editor.commit();
				auto_touch_count = 0;
			}
			mode = DRAG;
			mActivePointerId = event.getPointerId(0);
			posX1 = (int) event.getX();
			posY1 = (int) event.getY();
			// x and y are already mapped for zoom, so the stroke starts in bitmap coordinates.
			touchStart(x, y);
			invalidate();
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			pointerId = event.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// When the active finger lifts, the other of the first two pointers becomes
				// active; if index 0 lifts, index 1 takes over.
				newPointerIndex = (pointerIndex == 0) ? 1 : 0;
				mLastTouchX = event.getX(newPointerIndex);
				mLastTouchY = event.getY(newPointerIndex);
				mActivePointerId = event.getPointerId(newPointerIndex);
			}
			invalidate();
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN:

			if (mScaleFactor == 1) {
				midPoint(mid, event);
			}
			// Once in ZOOM, moves stop extending the path and the next ACTION_UP discards the
			// stroke instead of committing it.
			mode = ZOOM;
			Log.d("zoom", "newDist=" + newDist);
			Log.d("zoom", "oldDist=" + oldDist);
			Log.d("zoom", "distance : " + newDist / oldDist);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE: {
			if (!isDeleting) {
				pointerIndex = event.findPointerIndex(mActivePointerId);
				final float x1 = event.getX(pointerIndex);
				final float y1 = event.getY(pointerIndex);
				if (mode == DRAG) {
					// Uses the mapped x and y from the top of the method, not the active pointer's
					// raw x1 and y1.
					touchMove(x, y);

				} else if (mode == ZOOM) {

					if (mScaleDetector.isInProgress()) {
						final float focusX = mScaleDetector.getFocusX();
						final float focusY = mScaleDetector.getFocusY();

						// Pan offsets accumulate into mPosX and mPosY, and the new focus becomes
						// the pivot onDraw uses.
						final float dx = focusX - mLastGestureX;
						final float dy = focusY - mLastGestureY;

						mPosX += dx;
						mPosY += dy;
						invalidate();
						mLastGestureX = focusX;
						mLastGestureY = focusY;
					} else {
						final float mDX = x1 - mLastTouchX;
						final float mDY = y1 - mLastTouchY;

						mPosX += mDX;
						mPosY += mDY;

						invalidate();
						mLastTouchX = x1;
						mLastTouchY = y1;
					}

					if (newDist - oldDist > 20f) {
					} else if (oldDist - newDist > 20f) {
					}

				}

				mLastTouchX = x1;
				mLastTouchY = y1;

				invalidate();
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (isDeleting) {
				isDeleting = false;
			}
			// Releasing after a zoom drops the unfinished path; releasing after a drag commits it
			// through touchUp.
			if (mode == ZOOM) {
				this.mode = NONE;
				mPath.reset();
			} else if (mode == NONE || mode == DRAG) {
				Log.i("asd", "AAAAAAAAAA");

				this.mode = NONE;
				touchUp();
			}
			mActivePointerId = INVALID_POINTER_ID;
			invalidate();

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		}
		postInvalidate();
		return true;
	}

	public void clear() {
		// Menu "wb" clears to transparent, any other menu to white; only mBitmap is erased, not
		// the path in progress.
		if (menuview.menuid.equals("wb")) {
			mBitmap.eraseColor(Color.TRANSPARENT);
		} else {
			mBitmap.eraseColor(Color.WHITE);
		}
		invalidate();
		System.gc();
	}

	/**
	 * Changes the shared paint for later strokes; setColor also replaces the alpha set in the
	 * constructor.
	 */
	public static void setPathColor(int color) {
		paint.setColor(color);
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies in each step's span ratio; at 2.0 a step of 1.1 gives 2.2, results above
			// 5 are capped, and anything at or below 1 snaps to 1 and clears mid, so the view
			// never zooms out past its original size.
			mScaleFactor *= detector.getScaleFactor();

			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

			if (mScaleFactor <= 1f) {
				mScaleFactor = 1f;
				mid.x = 0f;
				mid.y = 0f;
			}
			Log.i("TA", "mScaleFactor : " + mScaleFactor);
			Log.i("TA", "detector : " + detector.getScaleFactor());
			invalidate();
			Log.i("Canvas, mFactor: ", "Canvas: X: " + mid.x + " Y: " + mid.y
					+ " mScaleFactor: " + mScaleFactor);
			return true;

		}
	}

	void midDot(float x, float y) {
		midpointX = x / 2;
		midpointY = y / 2;
	}

	private void midPoint(PointF point, MotionEvent event) {
		// Sums the first two pointers' coordinates; point gets half the sums, and midDot halves
		// the same sums into midpointX and midpointY.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);

		midDot(x, y);

	}

}
