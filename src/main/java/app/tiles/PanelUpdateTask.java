/*
 * A Runnable that sends PanelController's update broadcast when it runs; HotspotTile posts it to
 * redraw after toggling.
 */
package app.tiles;

import android.content.Context;

import app.calvovo.util.PanelController;

public final class PanelUpdateTask implements Runnable {
    public final Context context;

    public PanelUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        PanelController.sendUpdateBroadcast(context);
    }
}
