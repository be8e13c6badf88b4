/*
 * Shows a float preference as a SeekBar and converts between progress and a value in [min, max]
 * rounded to one decimal step. The value is persisted as a string, and the listener is told about
 * it when the user releases the bar.
 */
package com.brisavo.bibleandnote;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class FloatingPointSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView seekBarStatus;

	private float max = 100;
	private float min = 0;

	private float value = 0;

	private OnPreferenceChangeListener onPreferenceChangeListener;


	public FloatingPointSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWidgetLayoutResource(R.layout.seek_bar_preference);

	}

	public FloatingPointSeekBarPreference(Context context) {
		super(context);

		setWidgetLayoutResource(R.layout.seek_bar_preference);
	}

	public void setMax(float max) {
		this.max = max;
	}

	public void setMin(float min) {
		this.min = min;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			value = Float.valueOf(getPersistedString(String.valueOf(value)));
		}
		else {
			try {
				value = Float.valueOf((String) defaultValue);
				persistString(String.valueOf(value));
			}
			catch(Exception e) {
				value = 0;
				persistString(String.valueOf(value));
			}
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

		// 시크바는 0~100 범위로 값을 표시한다.
		seekBar.setProgress( Math.round( (value - min) * 100 / (max - min) ));
		seekBarStatus.setText(String.valueOf(value));

		seekBar.setOnSeekBarChangeListener(this);

		super.onBindView(view);
	}


	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// 진행률을 min~max 범위의 소수 첫째 자리 값으로 변환
		value = Math.round(((float) seekBar.getProgress() / 10 * (max - min))) / 10f + min;

		persistString(String.valueOf(value));
		// Only this stored listener is called, with a Float; it must be set through
		// setOnPreferenceChangeListener before the user releases the bar.
		onPreferenceChangeListener.onPreferenceChange(this, value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
		// Shows the live value with the same formula but does not persist it.
		seekBarStatus.setText(String.valueOf(Math.round(((float) seekBar.getProgress() / 10 * (max - min))) / 10f + min));
	}

}
