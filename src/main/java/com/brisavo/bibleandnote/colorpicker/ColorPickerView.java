/*
 * Draws an HSV picker and turns touches into hue, saturation and value. The hsv array is the only
 * state: setColor fills it from an ARGB int without calling back, touches write into it,
 * invalidate lets onDraw repaint the square, bar and markers from it, and the callback gets a copy
 * after each touch.
 */
package com.brisavo.bibleandnote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value square on the left 3/4 of the width (S grows to the right, V grows upwards)
 * and a hue bar on the right from 85% of the width (H runs 0..360 from top to bottom). Both span
 * the full height. Touches set the values and report them through the callback.
 */
public class ColorPickerView extends View {
	/**
	 * H is in 0..360, S and V in 0..1, as Color.colorToHSV and Color.HSVToColor use them.
	 */
	private float[] hsv = {0, 0, 0};
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorPickHSVCallback callback;
	
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCallback(ColorPickHSVCallback callback) {
		this.callback = callback;
	}
	
	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() * 0.75f, barLeft = getWidth() * 0.85f, h = getHeight();
		float r = 6 * getResources().getDisplayMetrics().density;
		
		// White to the pure hue across, then transparent to black downwards on top of it.
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] {hsv[0], 1, 1}), Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, new int[] {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
		canvas.drawRect(barLeft, 0, getWidth(), h, paint);
		
		// Markers, black on light colours and white on dark ones.
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 3);
		// A V above 0.5 counts as light, so the circle turns black there.
		paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * h, r, paint);
		paint.setColor(Color.BLACK);
		// The hue line follows the same top-to-bottom mapping as the bar: hue 180 on a 400-pixel
		// view sits at y = 200.
		float y = hsv[0] / 360 * h;
		canvas.drawRect(barLeft, y - r / 3, getWidth(), y + r / 3, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// y is clamped to 0..1, so dragging above or below the view gives V = 1 or 0 in the square
		// and hue 0 or 360 on the bar.
		float x = event.getX(), y = Math.max(0, Math.min(1, event.getY() / getHeight()));
		// The gap between the square and the bar picks nothing.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE || x >= getWidth() * 0.75f && x < getWidth() * 0.85f) {
			return true;
		}
		if (x < getWidth() * 0.75f) {
			// x can go negative when the finger slides left of the view; the max keeps S at 0
			// then.
			hsv[1] = Math.max(0, x / (getWidth() * 0.75f));
			hsv[2] = 1 - y;
		} else {
			hsv[0] = y * 360;
		}
		invalidate();
		if (callback != null) {
			// A copy, so later touches do not change an array the receiver keeps.
			callback.onChangeColor(hsv.clone());
		}
		return true;
	}
}
