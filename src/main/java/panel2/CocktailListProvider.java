/*
 * Receives the panel host's broadcasts and sends each to the right place. Update, enable, disable
 * and visibility actions go to the onPanel* callbacks, and any other action goes to the shared
 * PanelController. Every broadcast with an action first calls startListening. That call registers
 * the controller's receiver, torch callback and settings observer once per application context, so
 * later system changes reach the controller with no further broadcast. Enable and disable only
 * record a shared boolean, while onPanelUpdate and onPanelChanged do nothing unless a subclass
 * overrides them. updatePanels is the static way to redraw given ids on the remembered page.
 */
package panel2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.calvovo.util.PanelController;
import app.cocktail.RemoteViewsHelper;
import app.prefs.AppPrefs;

/**
 * Base receiver of an Edge panel provider. It turns the host's broadcasts into the onPanel*
 * callbacks and hands every other action (tile taps, overlay buttons, list clicks) to
 * PanelController.handleIntent. The first broadcast of a process also starts the controller's
 * runtime listeners, so system changes and UPDATE_PANEL redraw the panel.
 */
public class CocktailListProvider extends BroadcastReceiver {
    /**
     * Two update actions are accepted, and onReceive handles both the same way.
     */
    public static final String ACTION_COCKTAIL_UPDATE =
            "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_UPDATE_V2 =
            "com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_ENABLED =
            "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
    public static final String ACTION_COCKTAIL_DISABLED =
            "com.samsung.android.cocktail.action.COCKTAIL_DISABLED";
    public static final String ACTION_COCKTAIL_VISIBILITY_CHANGED =
            "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";
    /**
     * Extra keys read from the host's broadcasts: an id array for updates, and a single id plus a
     * visibility value for visibility changes.
     */
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";
    public static final String EXTRA_COCKTAIL_ID = "cocktailId";
    public static final String EXTRA_COCKTAIL_VISIBILITY = "cocktailVisibility";

    /** The application context the controller's listeners are registered on, once per process. */
    private static Context listeningContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is dropped before startListening, so it registers nothing.
        if (action == null) {
            return;
        }
        // Runs before dispatch, so even the first broadcast of a process leaves the listeners in
        // place for later redraws.
        startListening(context);
        if (ACTION_COCKTAIL_UPDATE.equals(action) || ACTION_COCKTAIL_UPDATE_V2.equals(action)) {
            int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
            // An update without the id array is ignored rather than redrawing every panel.
            if (ids != null) {
                onPanelUpdate(context, RemoteViewsHelper.getInstance(context), ids);
            }
        } else if (ACTION_COCKTAIL_ENABLED.equals(action)) {
            onPanelEnabled(context);
        } else if (ACTION_COCKTAIL_DISABLED.equals(action)) {
            onPanelDisabled(context);
        } else if (ACTION_COCKTAIL_VISIBILITY_CHANGED.equals(action)) {
            // Without the id extra the event is dropped; if only the visibility extra is missing,
            // visibility reads as 0.
            if (intent.hasExtra(EXTRA_COCKTAIL_ID)) {
                onPanelChanged(context, intent.getIntExtra(EXTRA_COCKTAIL_ID, 0),
                        intent.getIntExtra(EXTRA_COCKTAIL_VISIBILITY, 0));
            }
        } else {
            // Tile taps, overlay buttons and list clicks arrive here as this receiver's own
            // actions.
            PanelController.getInstance(context).handleIntent(context, intent);
        }
    }

    /**
     * The first panel of this provider was enabled on the host. Stored, so the main screen stops
     * showing its help on enabling the panel.
     */
    public void onPanelEnabled(Context context) {
        AppPrefs.putSharedValue(context,
                context.getString(com.velnedor.controlcenter.freegg.R.string.key_cocktain_enable), true);
    }

    /** The last panel of this provider was disabled on the host; the main screen helps again. */
    public void onPanelDisabled(Context context) {
        AppPrefs.putSharedValue(context,
                context.getString(com.velnedor.controlcenter.freegg.R.string.key_cocktain_enable), false);
    }

    /** The host asks for the views of the given cocktail ids. */
    public void onPanelUpdate(Context context, RemoteViewsHelper helper, int[] ids) {
    }

    /** A panel was shown or hidden on the edge. */
    public void onPanelChanged(Context context, int cocktailId, int visibility) {
    }

    /**
     * Builds and pushes the panel to the given ids, on the page last shown (page 1 when none
     * was remembered), with a refresh of the list data.
     */
    public static void updatePanels(Context context, int[] ids) {
        // A stored page of -1 stands for nothing remembered, and the next line replaces it with
        // page 1.
        int page = AppPrefs.getSharedInt(context, "KEY_LAST_PANEL_PAGE");
        if (page == -1) {
            page = 1;
        }
        PanelController.getInstance(context).scheduleUpdate(context, null, page, ids, 0, true);
    }

    /**
     * Registers, once per process and on the application context (a manifest receiver's context
     * may not register), the controller's broadcast receiver for createFilter, its torch callback
     * and its settings observer.
     */
    public static synchronized void startListening(Context context) {
        // The application context is one object per process, so every later call, from any caller,
        // returns at the identity check below.
        Context appContext = context.getApplicationContext();
        if (listeningContext == appContext) {
            return;
        }
        // Set before registering and under the class lock, so a second concurrent call sees it and
        // cannot register twice.
        listeningContext = appContext;
        PanelController controller = PanelController.getInstance(appContext);
        // From Android 13 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED still delivers system broadcasts but not other apps' broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(controller.receiver, PanelController.createFilter(appContext),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(controller.receiver, PanelController.createFilter(appContext));
        }
        CameraManager cameraManager =
                (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
        // Without a camera service, torch changes are simply not observed.
        if (cameraManager != null) {
            // The callback is posted on the main looper, the same thread onReceive runs on.
            cameraManager.registerTorchCallback(controller.torchCallback,
                    new Handler(Looper.getMainLooper()));
        }
        // true also watches descendant URIs, so any change under Settings.System notifies the
        // observer.
        appContext.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, controller.observer);
    }
}
