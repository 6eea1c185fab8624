/*
 * Handles the confirm click of the screen-timeout multi-choice dialog. It reads the fragment's
 * timeoutChecked flags and requires at least two of them to be set. The matching entries of values
 * are then joined with commas and saved under KEY_SCREEN_TIMEOUT via AppPrefs.putSharedValue, and
 * the dialog is dismissed. With fewer than two checked rows, a long toast appears and nothing is
 * stored.
 */
package app.control.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

public final class ScreenTimeoutSelectListener implements View.OnClickListener {

    public final SettingsFragment settings;
    public final CharSequence[] values;
    public final AlertDialog dialog;

    public ScreenTimeoutSelectListener(SettingsFragment settings, CharSequence[] values, AlertDialog dialog) {
        this.settings = settings;
        this.values = values;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int checkedCount = 0;
        // Flags come from the fragment at click time, so its current checkbox state decides the
        // outcome.
        for (int i = 0; i < settings.timeoutChecked.length; i++) {
            if (settings.timeoutChecked[i]) checkedCount++;
        }

        // Two is the minimum here, unlike the auto-lock listener, which accepts one.
        if (checkedCount >= 2) {
            int count = 0;
            for (int i = 0; i < settings.timeoutChecked.length; i++) {
                if (settings.timeoutChecked[i]) count++;
            }

            final String[] checkedValues = new String[count];
            int idx = 0;
            for (int i = 0; i < settings.timeoutChecked.length; i++) {
                if (settings.timeoutChecked[i]) {
                    // values must be at least as long as timeoutChecked, since row i indexes
                    // both.
                    checkedValues[idx++] = String.valueOf(values[i]);
                }
            }

            // Store the selected entries as a comma-separated list
            String output = "";
            // Example: rows 1 and 3 checked with values {"15","30","60","120"} give "30,120".
            for (int i = 0; i < count; i++) {
                output = output + checkedValues[i];
                if (i < count - 1) {
                    output = output + ",";
                }
            }

            AppPrefs.putSharedValue(settings.hostActivity, "KEY_SCREEN_TIMEOUT", output);
            dialog.dismiss();
        } else {
            // Neither dismissed nor saved, so the previous stored value remains.
            Toast.makeText(settings.hostActivity, R.string.select_at_least_item, Toast.LENGTH_LONG).show();
        }
    }
}
