/*
 * Runs the Quick Settings tile that starts a screenshot. onClick launches NoDisplayActivity
 * through startActivityAndCollapse. The static instance lets capture code reach the bound service
 * to call foreground, background and reset. The tile's active state mirrors App.mediaProjection,
 * so updateTile must run after that field changes; reset clears the field and then refreshes the
 * tile.
 */
package com.velnedor.controlcenter.screenshottile.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.velnedor.controlcenter.screenshottile.App;
import com.velnedor.controlcenter.screenshottile.activities.NoDisplayActivity;

/**
 * The Quick Settings tile "Screenshot": a tap closes the panel and takes a full screenshot. While
 * it is bound it can also serve as the foreground service of a capture.
 */
public class ScreenshotTileService extends TileService {
    /** The tile service while the system has it bound; null otherwise. */
    public static ScreenshotTileService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set as soon as the system creates the service, so capture code can find it while the
        // tile is bound.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only while it still points at this service, so a newer instance
        // created meanwhile is not wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Refreshed each time the panel shows the tile, since a capture may have started or ended
        // while the tile was hidden.
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        Intent intent = NoDisplayActivity.createIntent(this, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 34 startActivityAndCollapse takes a PendingIntent; older releases only accept
        // the Intent form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            startActivityAndCollapse(intent);
        }
    }

    /** Puts the service in the foreground with the capture notification. */
    public void foreground() {
        BasicForegroundService.startForegroundForCapture(this);
    }

    /** Leaves the foreground once a capture is over. */
    public void background() {
        stopForeground(true);
    }

    /**
     * Forgets the projection of the last capture (the caller has stopped it) and shows the tile
     * idle again.
     */
    public void reset() {
        App.mediaProjection = null;
        updateTile();
    }

    /** The tile is shown active while a capture runs. */
    private void updateTile() {
        Tile tile = getQsTile();
        // getQsTile can return null; then there is no tile to redraw.
        if (tile != null) {
            tile.setState(App.mediaProjection != null ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }
}
