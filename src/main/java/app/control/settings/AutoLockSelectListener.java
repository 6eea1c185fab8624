/*
 * Handles the confirm click of the auto-lock multi-choice dialog. If at least one flag in the
 * fragment's autoLockChecked array is set, it joins the matching entries of values with commas.
 * The result is stored under KEY_AUTO_LOCK_LIST through AppPrefs.putSharedValue, and the dialog
 * closes. With nothing checked, it shows a long toast and leaves the dialog open.
 */
package app.control.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

public final class AutoLockSelectListener implements View.OnClickListener {

    public final SettingsFragment settings;
    public final CharSequence[] values;
    public final AlertDialog dialog;

    public AutoLockSelectListener(SettingsFragment settings, CharSequence[] values, AlertDialog dialog) {
        this.settings = settings;
        this.values = values;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int checkedCount = 0;
        // The fragment's flags are read at click time, so their state at that moment decides what
        // is saved.
        for (int i = 0; i < settings.autoLockChecked.length; i++) {
            if (settings.autoLockChecked[i]) checkedCount++;
        }

        // One checked row is enough here.
        if (checkedCount >= 1) {
            int count = 0;
            for (int i = 0; i < settings.autoLockChecked.length; i++) {
                if (settings.autoLockChecked[i]) count++;
            }

            final String[] checkedValues = new String[count];
            int idx = 0;
            for (int i = 0; i < settings.autoLockChecked.length; i++) {
                if (settings.autoLockChecked[i]) {
                    // values must be at least as long as autoLockChecked, since row i indexes
                    // both.
                    checkedValues[idx++] = String.valueOf(values[i]);
                }
            }

            // Store the selected entries as a comma-separated list
            String output = "";
            // Example: with rows 0 and 2 checked and values {"a","b","c"}, output becomes "a,c";
            // no comma follows the last item.
            for (int i = 0; i < count; i++) {
                output = output + checkedValues[i];
                if (i < count - 1) {
                    output = output + ",";
                }
            }

            AppPrefs.putSharedValue(settings.hostActivity, "KEY_AUTO_LOCK_LIST", output);
            dialog.dismiss();
        } else {
            // The dialog stays open so the user can correct the selection.
            Toast.makeText(settings.hostActivity, R.string.select_at_least_one_item, Toast.LENGTH_LONG).show();
        }
    }
}
