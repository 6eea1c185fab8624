package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

public final class MusicAppSelectClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;
  public final CharSequence[] entries;
  public final CharSequence[] values;

  public MusicAppSelectClickListener(SettingsFragment fragment, CharSequence[] entries,
                              CharSequence[] values) {
    this.fragment = fragment;
    this.entries = entries;
    this.values = values;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    CharSequence[] entries = this.entries;
    CharSequence[] values = this.values;
    SettingsFragment f = fragment;
    // An out-of-range tap changes nothing but still closes the dialog.
    if (which < entries.length && which < values.length) {
      String newEntry = String.valueOf(entries[which]);
      // Stores the entry text under the default music app key. commit() writes synchronously,
      // before C is called with the matching value.
      PreferenceManager.getDefaultSharedPreferences(f.hostActivity)
          .edit()
          .putString(f.getString(R.string.key_music_app_default), newEntry)
          .commit();
      f.musicAppPref.setSummary(values[which]);
    }
    dialog.dismiss();
  }
}
