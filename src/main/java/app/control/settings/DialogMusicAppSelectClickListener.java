package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.activity.DialogActivity;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicSettings;

public final class DialogMusicAppSelectClickListener implements DialogInterface.OnClickListener {

  public final DialogActivity activity;
  public final CharSequence[] entries;
  public final CharSequence[] values;

  public DialogMusicAppSelectClickListener(DialogActivity activity, CharSequence[] entries,
                                    CharSequence[] values) {
    this.activity = activity;
    this.entries = entries;
    this.values = values;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    CharSequence[] entries = this.entries;
    CharSequence[] values = this.values;
    DialogActivity activity = this.activity;
    if (which < entries.length && which < values.length) {
      // commit() rather than apply(), so the write has completed before the controller refresh
      // below.
      PreferenceManager.getDefaultSharedPreferences(activity)
          .edit()
          .putString(activity.getString(R.string.key_music_app_default),
              String.valueOf(entries[which]))
          .commit();
      MusicSettings settings = MusicSettings.getInstance(activity.getApplicationContext());
      // Refreshes only once MusicSettings is initialized; otherwise the new choice is just stored.
      if (settings.initialized) {
        settings.tracker.refresh();
      }
    }
    dialog.dismiss();
  }
}
