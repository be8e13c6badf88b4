/*
 * Shows a colour preference row whose widget is a swatch square painted with the stored colour and
 * sized from the dpi given by the caller; setColor and setDpi only store values, and the next bind
 * applies them.
 */
package com.brisavo.bibleandnote.colorpicker;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.brisavo.bibleandnote.R;

/**
 * Preference row that shows its colour in a swatch. It only displays the colour; the activity
 * stores it and keeps the summary as the "#rrggbb" string.
 */
public class ColorPickerPreference extends Preference {
	private int color = 0xff000000;
	/**
	 * Density the swatch is scaled for; 160 is the baseline, where 30dp equals 30 pixels. setDpi
	 * does not rebind, so a new value shows at the next bind.
	 */
	private int dpi = 160;
	
	public ColorPickerPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.prefcolorview);
	}
	
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
	
	public void setColor(int color) {
		this.color = color;
		// Rebinds the row if it is on screen; before it is added this does nothing.
		notifyChanged();
	}
	
	@Override
	protected void onBindView(View view) {
		View swatch = view.findViewById(R.id.prefcolorlayout);
		
		// A 30dp square: at 240dpi that is 30 * 240 / 160 = 45 pixels.
		ViewGroup.LayoutParams params = swatch.getLayoutParams();
		params.width = params.height = 30 * dpi / 160;
		swatch.setLayoutParams(params);
		swatch.setBackgroundColor(color);
		
		// The swatch is sized and coloured before the base class binds the title and summary.
		super.onBindView(view);
	}
}
