/*
 * Shows a ColorPickerView beside the old and new colour and their codes, and returns the pick.
 * onCreate reads the extras, seeds the view and the newColor field; every change from the view
 * goes through onChangeColor to showColor, which sets newColor and refreshes the readouts, and OK
 * sends whatever newColor holds at that moment.
 */
package com.brisavo.bibleandnote.colorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brisavo.bibleandnote.R;

/**
 * Picks a colour for the preference named by the "SelectedKey" extra, starting from the
 * "SelectedColor" extra. OK returns the key and the picked opaque colour; the other button
 * cancels.
 */
public class SuperdryColorPicker extends Activity implements ColorPickHSVCallback {
	private String selectedKey;
	/**
	 * Always opaque: the start colour gets its alpha forced and HSVToColor results are opaque.
	 */
	private int newColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpickerlayout);
		
		selectedKey = getIntent().getStringExtra("SelectedKey");
		// Missing extra starts from black.
		int color = getIntent().getIntExtra("SelectedColor", Color.BLACK);
		findViewById(R.id.pColor).setBackgroundColor(color);
		
		ColorPickerView colorView = (ColorPickerView) findViewById(R.id.colorView);
		colorView.setCallback(this);
		colorView.setColor(color);
		
		// Until the user picks, the given colour is the result.
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Forcing the alpha keeps the result opaque even when the given colour had some
		// transparency.
		showColor(color | 0xff000000, hsv);
		
		View.OnClickListener onButton = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.ok) {
					setResult(RESULT_OK, new Intent().putExtra("SelectedKey", selectedKey).putExtra("SelectedColor", newColor));
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		};
		findViewById(R.id.ok).setOnClickListener(onButton);
		// Both buttons share one listener, which tells them apart by view id.
		findViewById(R.id.ng).setOnClickListener(onButton);
	}
	
	public void onChangeColor(float[] hsv) {
		showColor(Color.HSVToColor(hsv), hsv);
	}
	
	private void showColor(int color, float[] hsv) {
		newColor = color;
		// For 0xff3366cc this gives R:51 G:102 B:204 and the code "#3366cc"; masking with 0xffffff
		// drops the alpha so %06x prints exactly six digits.
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		findViewById(R.id.nColor).setBackgroundColor(color);
		((TextView) findViewById(R.id.colorCode)).setText(String.format("#%06x", color & 0xffffff));
		((TextView) findViewById(R.id.colorRGB)).setText("R:" + r + " G:" + g + " B:" + b);
		((TextView) findViewById(R.id.colorHSV)).setText("H:" + Math.round(hsv[0]) + " S:" + Math.round(hsv[1] * 100) + " V:" + Math.round(hsv[2] * 100));
		// Full-range YUV (YCbCr) with U and V centred on 128. White is Y:255 U:128 V:128.
		((TextView) findViewById(R.id.colorYUV)).setText("Y:" + Math.round(0.299f * r + 0.587f * g + 0.114f * b)
				+ " U:" + Math.round(-0.169f * r - 0.331f * g + 0.5f * b + 128)
				+ " V:" + Math.round(0.5f * r - 0.419f * g - 0.081f * b + 128));
	}
}
