/*
 * Empties one custom background slot when its delete button is tapped. It deletes the slot's file
 * and clears the manager's cached custom image if it named that file. If the deleted slot was
 * selected, the selection moves to the first built-in background and is saved. Finally the
 * activity's adapter is reloaded and redrawn.
 */
package background;

import android.view.View;

import com.velnedor.controlcenter.activity.SelectBackgroundActivity;
import com.velnedor.controlcenter.activity.SelectBackgroundActivity.BackgroundPickCallback;

import app.calvovo.util.PanelBackgroundManager;
import app.prefs.AppPrefs;

import java.io.File;

public final class DeleteClickListener implements View.OnClickListener {
    public final BackgroundAdapter adapter;
    public final int position;

    public DeleteClickListener(BackgroundAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // For example, with 5 built-ins plus 3 slots the size is 8, so position 6 gives slot 6 - 8
        // + 3 = 1.
        int size = adapter.items.size();
        // index of the custom slot among the last three items
        int slot = position - size + 3;
        BackgroundPickCallback backgroundPickCallback = (BackgroundPickCallback) adapter.listener;
        PanelBackgroundManager panelBackgroundManager = PanelBackgroundManager.getInstance();
        SelectBackgroundActivity selectBackgroundActivity = backgroundPickCallback.activity;
        String fileName = AppPrefs.getPanelBackgroundCustomList(selectBackgroundActivity, slot);
        // Clearing the cached name and bitmap stops the panel from keeping an image whose file is
        // about to be removed.
        if (panelBackgroundManager.currentCustomFileName != null && panelBackgroundManager.currentCustomFileName.equals(fileName)) {
            panelBackgroundManager.currentCustomFileName = null;
            panelBackgroundManager.currentBitmap = null;
        }
        if (fileName != null) {
            File file = new File(PanelBackgroundManager.getCustomBackgroundDir(selectBackgroundActivity), fileName);
            if (file.exists()) {
                // The result of delete is not checked.
                file.delete();
            }
        }
        BackgroundAdapter activityAdapter = selectBackgroundActivity.backgroundAdapter;
        // size - 3 + slot maps the slot back to its list position on the activity's adapter. If that
        // slot was selected, selection falls back to the first built-in background and is saved.
        if (activityAdapter.items.get((activityAdapter.items.size() - 3) + slot).equals(activityAdapter.selected)) {
            activityAdapter.selected = activityAdapter.items.get(0);
            PanelBackgroundManager.getInstance().saveBackground(activityAdapter.context, activityAdapter.selected);
        }
        // reload reads the selection back from the manager, so the save above is what keeps the
        // fallback selection after the reload.
        selectBackgroundActivity.backgroundAdapter.reload();
        selectBackgroundActivity.backgroundAdapter.notifyDataSetChanged();
    }
}
