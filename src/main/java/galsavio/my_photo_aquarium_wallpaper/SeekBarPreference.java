/*
 * Stores an int preference edited with a seek bar: the value is loaded once in onSetInitialValue,
 * shown on every onBindView, and written back each time the user moves the bar.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference row with a seek bar under its title and summary. The value is an int stored under
 * the key; android:max and android:defaultValue come from the preferences XML.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private final int max;
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to 100 when the XML gives no max.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Returns 0 when the default value attribute is missing.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// The current value, 0 at first, is the fallback when nothing is stored yet.
			value = getPersistedInt(value);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.addView(super.onCreateView(parent));
		// The seek bar must stay child 1, because onBindView finds it by that index.
		row.addView(new SeekBar(getContext()));
		return row;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Rows are reused between seek-bar preferences, so the bar is set up on every bind.
		SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		bar.setMax(max);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress in onBindView calls back with fromUser false, so binding never writes; a
		// drag saves on every step, from 0 to max.
		if (fromUser) {
			value = progress;
			persistInt(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
