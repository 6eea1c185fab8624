/*
 * Saves the music app tapped in the settings fragment's list dialog, shows its label as the music
 * app preference summary, and then dismisses the dialog.
 */
package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

public final class MusicAppSelectClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;
  public final CharSequence[] values;
  public final CharSequence[] labels;

  public MusicAppSelectClickListener(SettingsFragment fragment, CharSequence[] values,
                              CharSequence[] labels) {
    this.fragment = fragment;
    this.values = values;
    this.labels = labels;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // values and labels are parallel arrays: tapping row 2 stores values[2] and shows labels[2],
    // while an index past either array changes nothing.
    if (which < values.length && which < labels.length) {
      String newValue = String.valueOf(values[which]);
      // Stores the value under the default music app key. commit() writes synchronously,
      // before setSummary is called with the matching label.
      PreferenceManager.getDefaultSharedPreferences(fragment.hostActivity)
          .edit()
          .putString(fragment.getString(R.string.key_music_app_default), newValue)
          .commit();
      fragment.musicAppPref.setSummary(labels[which]);
    }
    // The dialog closes whether or not anything was saved.
    dialog.dismiss();
  }
}
