/*
 * Combines a volume control and a brightness control into one two-column panel, added as children
 * in that order. buildViews picks one of four layouts from the one-step preference and panelStyle.
 * applyClick and applyLongClick then bind each button to an action string that the resolveAction
 * methods of VolumeControl and BrightnessControl match. One-step layouts bind 15 level buttons per
 * slider, and the other layouts bind up and down buttons. Taps are bound differently for list
 * panels, while long presses always use broadcast intents.
 */
package control.panel;

import android.content.Context;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.cocktail.RemoteViewsHelper;
import app.panel.GroupPanel;
import app.prefs.AppPrefs;
import resources.ControlResources;

public final class VolumeBrightnessControl extends GroupPanel {

    /**
     * Each group instance creates its own two children; their type, title and long-press action
     * come from their own constructors.
     */
    public VolumeBrightnessControl() {
        VolumeControl volumeControl = new VolumeControl();
        BrightnessControl brightnessControl = new BrightnessControl();

        this.type = SettingType.SETTING_VOLUME_BR;

        this.titleRes = R.string.title_setting_volume_br;
        this.iconRes = 2131230945;
        this.iconResOneUi = 2131230945;

        this.span = 2;
        this.halfWidth = false;
        this.clickAction = null;

        this.addChild(volumeControl);
        this.addChild(brightnessControl);
    }

    /**
     * Both group states are built with true and change no setting, because level and long-press
     * work happens in the children.
     */
    @Override
    public final PanelState createDefaultState(Context context) {
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return new PanelState(this, true);
    }

    @Override
    public final RemoteViews buildViews(Context context) {
        int layoutId;
        // When isVolumeBrStyleSelect is true, the one-step layouts with a button per level are
        // used; otherwise the increase/decrease layouts are. panelStyle 1 picks the iOS variant,
        // and any other value picks the One UI variant.
        if (AppPrefs.isVolumeBrStyleSelect(context)) {
            layoutId = panelStyle == 1
                    ? R.layout.panel_dynamic_item_volume_brigness_ios_one_step
                    : R.layout.panel_dynamic_item_volume_brigness_oneui_one_step;
        } else {
            layoutId = panelStyle == 1
                    ? R.layout.panel_dynamic_item_volume_brigness_ios_increase_decrease
                    : R.layout.panel_dynamic_item_volume_brigness_oneui_increase_decrease;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // Both slider tracks get the same getProgressBackground result.
        views.setInt(R.id.layout_brigness, "setBackgroundResource", getProgressBackground(context));
        views.setInt(R.id.layout_volume, "setBackgroundResource", getProgressBackground(context));

        return views;
    }

    @Override
    public final void applyClick(Context context, RemoteViews views) {
        // List panels are items of a collection widget, where per-item clicks must be fill-in
        // intents merged into the collection's template. Other panels get a full broadcast
        // PendingIntent on each view.
        boolean isOneStep = AppPrefs.isVolumeBrStyleSelect(context);
        boolean isNormalLayout = !AppPrefs.isPanelTypeList(context);

        if (isOneStep) {
            // Index i of brightnessActions pairs with index i of brightnessViewIds, so the two
            // arrays must stay aligned. BrightnessControl turns the action at index i into level
            // i+1.
            for (int i = 0; i < 15; i++) {
                String action =
                        ControlResources.brightnessActions[i];

                if (isNormalLayout) {
                    views.setOnClickPendingIntent(
                            ControlResources.brightnessViewIds[i],
                            buildBroadcastIntent(context, action)
                    );
                } else {
                    views.setOnClickFillInIntent(
                            ControlResources.brightnessViewIds[i],
                            buildActionIntent(action)
                    );
                }
            }

            // The same pairing holds for volumeActions and volumeViewIds, and VolumeControl turns
            // index i into stream index i+1.
            for (int i = 0; i < 15; i++) {
                String action =
                        ControlResources.volumeActions[i];

                if (isNormalLayout) {
                    views.setOnClickPendingIntent(
                            ControlResources.volumeViewIds[i],
                            buildBroadcastIntent(context, action)
                    );
                } else {
                    views.setOnClickFillInIntent(
                            ControlResources.volumeViewIds[i],
                            buildActionIntent(action)
                    );
                }
            }
        } else {
            // These four buttons send the stepped UP/DOWN actions, which the controls turn into a
            // change of AppPrefs.getVolumeBrStep units.
            if (isNormalLayout) {
                views.setOnClickPendingIntent(
                        R.id.img_br_down,
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_DOWN"));
                views.setOnClickPendingIntent(
                        R.id.img_br_up,
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_UP"));
                views.setOnClickPendingIntent(
                        R.id.img_volume_down,
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_DOWN"));
                views.setOnClickPendingIntent(
                        R.id.img_volume_up,
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_UP"));
            } else {
                views.setOnClickFillInIntent(
                        R.id.img_br_down,
                        buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_DOWN"));
                views.setOnClickFillInIntent(
                        R.id.img_br_up,
                        buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_UP"));
                views.setOnClickFillInIntent(
                        R.id.img_volume_down,
                        buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_DOWN"));
                views.setOnClickFillInIntent(
                        R.id.img_volume_up,
                        buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_UP"));
            }
        }
    }

    /**
     * Long presses always use broadcast intents through RemoteViewsHelper, even in list panels,
     * unlike taps.
     */
    @Override
    public final void applyLongClick(Context context, RemoteViews views) {
        if (AppPrefs.isVolumeBrStyleSelect(context)) {
            // Every level button of a slider carries the same long-press action, so which level
            // was pressed does not affect it.
            for (int i = 0; i < 15; i++) {
                RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(
                        views,
                        ControlResources.brightnessViewIds[i],
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BR")
                );
            }
            for (int i = 0; i < 15; i++) {
                RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(
                        views,
                        ControlResources.volumeViewIds[i],
                        buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME")
                );
            }
        } else {
            // Up and down share one long-press action per slider.
            RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(views, R.id.img_br_down,
                    buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BR"));
            RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(views, R.id.img_br_up,
                    buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BR"));
            RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(views, R.id.img_volume_down,
                    buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME"));
            RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(views, R.id.img_volume_up,
                    buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME"));
        }
    }
}
