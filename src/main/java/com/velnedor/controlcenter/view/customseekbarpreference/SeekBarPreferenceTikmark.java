/*
 * Changes SeekBarPreference only in binding: after the base class binds the row, it puts a
 * tick-mark drawable on the bar so that every step is marked.
 */
package com.velnedor.controlcenter.view.customseekbarpreference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import com.velnedor.controlcenter.freegg.R;

/**
 * A SeekBarPreference whose bar shows a tick mark at every step, so each of its few positions can
 * be seen. Like SeekBarPreference it stores the position as an int under its key, from 0 up to
 * android:max.
 */
public class SeekBarPreferenceTikmark extends SeekBarPreference {

    public SeekBarPreferenceTikmark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // This runs after super so the bar already exists and shows its value. R.id.seekbar must
        // be the bar's id in the preference layout; otherwise the lookup returns null and
        // setTickMark fails.
        SeekBar seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        seekBar.setTickMark(ContextCompat.getDrawable(getContext(), R.drawable.seekbar_tick_mark));
    }
}
