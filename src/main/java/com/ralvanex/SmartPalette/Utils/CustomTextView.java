/*
 * TextView that can draw an outline around its text. The outline style comes either from XML
 * attributes read in init or from setStroke. onDraw first draws the normal filled text, then
 * temporarily switches the shared paint to stroke style in the stroke color, redraws, and restores
 * fill style and the original color. No outline is drawn while strokeColor is null.
 */
package com.ralvanex.SmartPalette.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvanex.SmartPalette.R;

public class CustomTextView extends TextView {

    /**
     * Boxed so that null can mean no outline has been configured.
     */
    private Integer strokeColor;
    private float strokeWidth;
	private Paint.Join strokeJoin;
	private float strokeMiter;

	public CustomTextView(Context context) {
        super(context);
		init(null);
    }

	public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(attrs);
    }

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		init(attrs);
	}

	public void init(AttributeSet attrs) {
		if (attrs!=null) {
			TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.CoustomTextView);
			// The other stroke attributes are read only when a stroke color is given; defaults are
			// a 1px width, miter 10 and join code 0.
			if (a.hasValue(R.styleable.CoustomTextView_customStrokeColor)) {
				float customStrokeWidth=a.getDimensionPixelSize(R.styleable.CoustomTextView_customStrokeWidth, 1);
				int customStrokeColor=a.getColor(R.styleable.CoustomTextView_customStrokeColor, Color.BLACK);
				float customStrokeMiter=a.getDimensionPixelSize(R.styleable.CoustomTextView_customStrokeMiter, 10);
				Paint.Join customStrokeJoin=null;
				// Codes 0, 1 and 2 map to MITER, BEVEL and ROUND; any other code leaves the join
				// null.
				switch (a.getInt(R.styleable.CoustomTextView_customStrokeJoinStyle, 0)) {
					case 0:
						customStrokeJoin=Paint.Join.MITER;
						break;
					case 1:
						customStrokeJoin=Paint.Join.BEVEL;
						break;
					case 2:
						customStrokeJoin=Paint.Join.ROUND;
						break;
				}
				setStroke(customStrokeWidth, customStrokeColor, customStrokeJoin, customStrokeMiter);
			}
			// Returns the TypedArray to the system; it must not be used after this.
			a.recycle();
		}
	}

	/**
	 * Only stores the values and does not invalidate the view, so a change shows on the next draw.
	 */
	public void setStroke(float width, int color, Paint.Join join, float miter) {
		strokeWidth = width;
		strokeColor = color;
		strokeJoin = join;
		strokeMiter = miter;
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);


		// Saved before the outline pass overwrites the text color, so it can be restored
		// afterwards.
		int textColor = getCurrentTextColor();
		if(strokeColor!=null){

			// draw the text a second time as an outline in the stroke color
			TextPaint textPaint = getPaint();
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeJoin(strokeJoin);
			textPaint.setStrokeMiter(strokeMiter);
			this.setTextColor(strokeColor);
			textPaint.setStrokeWidth(strokeWidth);

			// The second pass draws the stroked outline on top of the filled text from the first
			// pass.
			super.onDraw(canvas);

			// Restores fill style and the original color so the next plain draw is not outlined.
			textPaint.setStyle(Paint.Style.FILL);
			this.setTextColor(textColor);
		}
	}
}
