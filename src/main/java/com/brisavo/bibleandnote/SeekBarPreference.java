/*
 * Shows a seek bar in a preference row and stores the integer it maps to as a string. The bar
 * always runs from 0 to 100. onBindView maps the stored value into that range, and
 * onProgressChanged shows the mapped value while the user drags. onStopTrackingTouch converts the
 * final position back, persists it and reports it to the listener kept by
 * setOnPreferenceChangeListener. setMax and setMin should be called before the view is bound,
 * since both conversions read them.
 */
package com.brisavo.bibleandnote;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Bounds of the value range mapped onto progress 0–100; with the defaults, progress and value
	 * are equal.
	 */
	private int max = 100;                                      //최대값
	private int min = 0;                                        //최소값
	private int value = 0;                                      //현재값
	
	private SeekBar seekBar;
	private TextView seekBarStatus;
	private OnPreferenceChangeListener onPreferenceChangeListener;
	
	public SeekBarPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.seek_bar_preference); 
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.seek_bar_preference); 
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setMin(int min) {
		this.min = min;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restore reads the persisted string and falls back to the current value. The other branch
		// treats the default as a String, persists it, and uses 0 if it is missing or not numeric.
		if( restoreValue ) {
			this.value = Integer.valueOf( getPersistedString( String.valueOf(this.value) ) );
		} else {
			try { this.value = Integer.valueOf((String) defaultValue); this.persistString( String.valueOf(this.value) ); } catch(Exception e) { this.value = 0; this.persistString( String.valueOf(this.value) ); }
		}
	}
	
	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		this.onPreferenceChangeListener = onPreferenceChangeListener;
	}
	
	@Override
	protected void onBindView(View view) {
		seekBar = (SeekBar) view.findViewById(R.id.pref_seekbar);
		seekBarStatus = (TextView) view.findViewById(R.id.pref_seekbar_status);
		
		// Value to progress, for example min 10, max 50, value 30 gives 20 * 100 / 40 = progress
		// 50.
		seekBar.setProgress(Math.round( (value - min) * 100.0f / (max - min) ));
		seekBarStatus.setText(String.valueOf(value));
		
		seekBar.setOnSeekBarChangeListener(this);
		
		super.onBindView(view);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress to value for the label only; nothing is saved here. Progress 50 with min 10 and
		// max 50 gives 50 / 100 * 40 + 10 = 30.
		seekBarStatus.setText( "" + Math.round( ( progress / 100.0f * (max - min) ) + min ) );
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Same inverse mapping as the live label; the value is persisted and the listener is
		// called only once the drag ends.
		value = Math.round( ( seekBar.getProgress() / 100.0f * (max - min) ) + min );
		this.persistString( String.valueOf(value) );
		onPreferenceChangeListener.onPreferenceChange(this, value);
	}
}
