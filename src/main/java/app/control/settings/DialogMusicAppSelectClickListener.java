/*
 * Saves the music app tapped in the dialog activity's list as the default music app preference. It
 * then refreshes the MusicSettings tracker if MusicSettings is initialized, and dismisses the
 * dialog in every case.
 */
package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.activity.DialogActivity;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicSettings;

public final class DialogMusicAppSelectClickListener implements DialogInterface.OnClickListener {

  public final DialogActivity activity;
  public final CharSequence[] values;
  public final CharSequence[] labels;

  public DialogMusicAppSelectClickListener(DialogActivity activity, CharSequence[] values,
                                    CharSequence[] labels) {
    this.activity = activity;
    this.values = values;
    this.labels = labels;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // An index past either array saves nothing, but the dialog still closes.
    if (which < values.length && which < labels.length) {
      PreferenceManager.getDefaultSharedPreferences(activity)
          .edit()
          .putString(activity.getString(R.string.key_music_app_default),
              String.valueOf(values[which]))
          .commit();
      MusicSettings settings = MusicSettings.getInstance(activity.getApplicationContext());
      // The tracker is touched only once the settings report that they are initialized.
      if (settings.initialized) {
        settings.tracker.refresh();
      }
    }
    dialog.dismiss();
  }
}
