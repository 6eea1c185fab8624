/*
 * Drives the music tile of a RemoteViews control panel. It builds the layout for the current style
 * and wires the play, next, previous and title views to broadcast actions. It renders the song,
 * artist and app name from shared preferences and the MusicSettings singleton. When one of those
 * broadcasts comes back, resolveAction checks notification-listener access and premium gating,
 * then either sends a media key through MusicSettings or launches a music app. Rendering and
 * action handling both call refreshMusicState, and both treat a chosen app that differs from the
 * last playing one as no music.
 */
package app.panel.music;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import analytics.Analytics;
import app.cocktail.RemoteViewsHelper;
import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelController;
import app.panel.BasePanel;
import app.permission.PermissionUtils;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.activity.DialogActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicSettings;
import com.velnedor.controlcenter.settings.music.NotificationListener;

public final class MusicPanelItem extends BasePanel {
    /**
     * Sets the inherited panel fields: a span of 2 at full width, the same idle play icon for both
     * icon styles, and the music-button action as the click action.
     */
    public MusicPanelItem() {
        type = SettingType.SETTING_MUSIC;
        titleRes = R.string.title_setting_music;
        iconRes = R.drawable.ic_music_play_false_ios;
        iconResOneUi = R.drawable.ic_music_play_false_ios;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_MUSIC_BUTTON";
        span = 2;
        halfWidth = false;
    }

    /**
     * Returns whether no media controller is attached, and updates the cached noPlayer flag only
     * when that answer differs from it. A change to no music also blanks the stored title and
     * artist and clears every non-null player. For example, with noPlayer false and a null
     * controller, the first call clears and returns true, and later calls return true without
     * touching preferences.
     */
    public static boolean refreshMusicState(Context context) {
        MusicSettings musicSettings = MusicSettings.getInstance(context);
        boolean noMusic = musicSettings.session.controller == null;

        if (musicSettings.noPlayer != noMusic) {
            musicSettings.noPlayer = noMusic;

            if (noMusic) {
                // Blanking these keys makes updateRemoteViews fall back to the app label, because
                // it shows the title and artist only when they are non-empty.
                AppPrefs.putSharedValue(musicSettings.appContext, "KEY_LAST_MUSIC_TITLE",  "");
                AppPrefs.putSharedValue(musicSettings.appContext, "KEY_LAST_MUSIC_ARTIST", "");

                // Players are walked under musicSettings's monitor, so other code locking it cannot
                // interleave; null entries are skipped.
                synchronized (musicSettings) {
                    for (MusicSettings.Player player : musicSettings.players) {
                        if (player != null) {
                            player.clear();
                        }
                    }
                }
            }
        }
        return noMusic;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // Opens DialogActivity as a fresh task. NEW_TASK is required when starting an activity
        // from a non-activity context, and CLEAR_TASK clears any existing task the activity would
        // join. resolveAction uses this for the long press.
        context.startActivity(new Intent(context, DialogActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // Unlike createHiddenState, this starts nothing and only returns a state built with true.
        return new PanelState(this, true);
    }

    @Override
    public final void applyLongClick(Context context, RemoteViews rv) {
        // All four views share one long-press action, which resolveAction maps to
        // createHiddenState.
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(rv, R.id.img_play, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC"));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(rv, R.id.img_next, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC"));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(rv, R.id.img_previous, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC"));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(rv, R.id.layoutMusicTitle, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC"));
    }

    @Override
    public final void applyClick(Context context, RemoteViews rv) {
        // In grid mode each view gets its own broadcast PendingIntent. In list mode the views sit
        // in a collection item, where Android merges fill-in intents into the collection's
        // pending-intent template. Both paths carry the same four action strings that
        // resolveAction recognises.
        if (!AppPrefs.isPanelTypeList(context)) {
            rv.setOnClickPendingIntent(R.id.img_play, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PLAY_PAUSE"));
            rv.setOnClickPendingIntent(R.id.img_next, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_NEXT"));
            rv.setOnClickPendingIntent(R.id.img_previous, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PREVIOUST"));
            rv.setOnClickPendingIntent(R.id.layoutMusicTitle, buildBroadcastIntent(context, "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_OPEN"));
        } else {
            rv.setOnClickFillInIntent(R.id.img_play, buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PLAY_PAUSE"));
            rv.setOnClickFillInIntent(R.id.img_next, buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_NEXT"));
            rv.setOnClickFillInIntent(R.id.img_previous, buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PREVIOUST"));
            rv.setOnClickFillInIntent(R.id.layoutMusicTitle, buildActionIntent("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_OPEN"));
        }
    }

    @Override
    public final RemoteViews buildViews(Context context) {
        // panelStyle 1 selects the iOS layout; any other value selects the One UI layout.
        int layoutRes = (panelStyle == 1)
                ? R.layout.panel_dynamic_item_music_ios
                : R.layout.panel_dynamic_item_music_oneui;
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutRes);
        // setInt calls setBackgroundResource on the view with the group background when the
        // RemoteViews is applied.
        rv.setInt(R.id.bg_group, "setBackgroundResource", getGroupBackground(context));
        return rv;
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews rv) {
        // This runs before the title and artist are read, because a change to no music blanks them
        // first.
        boolean noMusic    = refreshMusicState(context);
        String  lastMusic  = AppPrefs.getSharedString(context, "KEY_LAST_MUSIC_PACKAGE_V2");
        String  installed  = AppPrefs.getInstalledMusicApp(context);
        boolean titleShown   = false;

        // With auto-pick off and a chosen app that differs, ignoring case, from the last playing
        // package, the tile switches to the chosen app and is drawn as idle. Example: last com.a
        // and chosen com.b give lastMusic com.b and noMusic true, so the song line shows com.b's
        // label and the artist and app name are blank.
        if (!AppPrefs.isMusicAutoPickApp(context) && lastMusic != null
                && installed != null && !lastMusic.equalsIgnoreCase(installed)) {
            lastMusic = installed;
            noMusic   = true;
        }

        boolean playing = false;
        if (!noMusic) {
            PlaybackState state = MusicSettings.getInstance(context).playbackState;
            if (state != null) {
                int s = state.getState();
                // Buffering counts as playing, so the playing icon shows while a track loads.
                playing = s == PlaybackState.STATE_BUFFERING || s == PlaybackState.STATE_PLAYING;
            }
        }

        // Only the idle icon depends on panelStyle; the playing icon is the same resource in both
        // styles.
        int playPauseRes = (panelStyle == 1)
                ? R.drawable.ic_music_play_false_ios
                : R.drawable.ic_play_oneui;
        int iconRes = playing ? R.drawable.ic_music_play_true_ios : playPauseRes;
        rv.setImageViewResource(R.id.img_play, iconRes);

        if (!noMusic) {
            String title = AppPrefs.getSharedString(context, "KEY_LAST_MUSIC_TITLE");
            if (title != null && title.length() > 0) {
                titleShown = true;
                rv.setTextViewText(R.id.txtSongName, title);
            } else {
                // Package strings of length 2 or less are treated as absent and fall back to the
                // generic music label.
                String label = (lastMusic != null && lastMusic.length() > 2)
                        ? DeviceHelper.getAppLabel(context, lastMusic)
                        : context.getString(R.string.music);
                rv.setTextViewText(R.id.txtSongName, label);
            }

            String artist = AppPrefs.getSharedString(context, "KEY_LAST_MUSIC_ARTIST");
            if (artist != null && artist.length() > 0) {
                rv.setTextViewText(R.id.txtArtis, artist);
                rv.setViewVisibility(R.id.txtArtis, View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the artist row's space, so the layout does not
                // shift.
                rv.setViewVisibility(R.id.txtArtis, View.INVISIBLE);
            }

        } else {
            rv.setViewVisibility(R.id.txtArtis, View.INVISIBLE);
            String label = context.getString(R.string.music);
            // With auto-pick off, the chosen app's label is shown even if nothing has played. A
            // null or empty label from any path falls back to the generic music string.
            if (!AppPrefs.isMusicAutoPickApp(context)) {
                label = DeviceHelper.getAppLabel(context, installed);
            } else if (lastMusic != null && lastMusic.length() > 2) {
                label = DeviceHelper.getAppLabel(context, lastMusic);
            }
            if (label == null || label.length() <= 0) label = context.getString(R.string.music);
            rv.setTextViewText(R.id.txtSongName, label);
        }

        // The app name line is filled only when a real song title is shown, and it is set to an
        // empty string when the label lookup returns null.
        if (titleShown) {
            String appName = DeviceHelper.getAppLabel(context, lastMusic);
            if (appName != null) {
                rv.setTextViewText(R.id.txtAppName, appName);
            } else {
                rv.setTextViewText(R.id.txtAppName, "");
            }
        } else {
            rv.setTextViewText(R.id.txtAppName, "");
        }
    }

    /**
     * Performs the music action (play/pause/next/prev/open)
     * when one of the RemoteViews broadcast actions is received.
     */
    @Override
    public final PanelState resolveAction(Context context, String intentAction) {
        // Which of OUR actions are we handling?
        boolean isOurAction =
                intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PLAY_PAUSE") ||
                        intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_NEXT") ||
                        intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PREVIOUST") ||
                        intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_OPEN");

        // Any other action returns a state built with false, except the long press, which opens
        // the dialog through createHiddenState.
        if (!isOurAction) {
            // Not a button action - only the long press is handled here
            if(intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC"))
            {
                return createHiddenState(context);
            }
            return new PanelState(this, false);
        }

        PanelState out = new PanelState(this, true);

        // Without notification-listener access, the returned state carries the permission prompt
        // label and nothing is sent or launched.
        if (!PermissionUtils.isNotificationListenerEnabled(context)) {
            out.label = context.getString(R.string.permission_notification_access);
            return out;
        }

        // Open is left out, so on a premium-gated panel the title still opens the music app while
        // play, next and previous only mark the state selected.
        boolean premiumAction = intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PLAY_PAUSE") ||
                intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_NEXT") ||
                intentAction.equalsIgnoreCase("com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PREVIOUST");

        if (premiumAction && PanelController.getInstance(context).isPremiumControl(type)) {
            out.selected = true;
            return out;
        }

        // A stop followed by a start forces a fresh start of the listener service whenever its
        // connected flag is false.
        if (!NotificationListener.listenerConnected) {
            context.stopService(new Intent(context, NotificationListener.class));
            context.startService(new Intent(context, NotificationListener.class));
        }

        boolean noMusic   = refreshMusicState(context);
        String  lastMusic = AppPrefs.getSharedString(context, "KEY_LAST_MUSIC_PACKAGE_V2");
        String  installed = AppPrefs.getInstalledMusicApp(context);
        boolean otherAppLast   = false;

        if (!AppPrefs.isMusicAutoPickApp(context) && lastMusic != null
                && installed != null && !lastMusic.equalsIgnoreCase(installed)) {
            otherAppLast = true;
        }
        // This mirrors the mismatch rule in updateRemoteViews, so a tile drawn as idle opens an
        // app rather than sending a key to a different player.
        if (noMusic || otherAppLast) {
            // If nothing is playing or we have an override mismatch, treat play/next/prev as OPEN
            intentAction = "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_OPEN";
        }

        // Each media key goes through MusicSettings after the matching analytics event is logged.
        switch (intentAction) {
            case "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PLAY_PAUSE": {
                Analytics.logEvent(context, "event_action_music_play_pause");
                MusicSettings.getInstance(context).sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            }
            case "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_NEXT": {
                Analytics.logEvent(context, "event_action_music_next");
                MusicSettings.getInstance(context).sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            }
            case "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_PREVIOUST": {
                Analytics.logEvent(context, "event_action_music_pre");
                MusicSettings.getInstance(context).sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            }
            case "com.velnedor.controlcenter.freegg.INTENT_EXTRA_MUSIC_BUTTON_OPEN": {
                Analytics.logEvent(context, "event_action_music_open_app");

                PackageManager pm = context.getPackageManager();
                String pkg        = null;
                boolean handled   = false;
                boolean autoPick   = AppPrefs.isMusicAutoPickApp(context);

                // When auto-pick is off, the chosen app is tried first. A successful launch breaks
                // out of the switch and skips every fallback; an exception or a missing launch
                // intent falls through.
                if (!autoPick) {
                    pkg = AppPrefs.getInstalledMusicApp(context);
                    if (pkg != null && pkg.length() > 2) {
                        try {
                            Intent launch = pm.getLaunchIntentForPackage(pkg);
                            if (launch != null) {
                                context.startActivity(
                                        launch.addFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

                // Next, the last playing package is tried, in either mode.
                pkg = AppPrefs.getSharedString(context, "KEY_LAST_MUSIC_PACKAGE_V2");
                if (pkg != null) {
                    try {
                        Intent launch = pm.getLaunchIntentForPackage(pkg);
                        if (launch != null) {
                            context.startActivity(
                                    launch.addFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            handled = true;
                        }
                    } catch (Exception ex) {
                    }
                }
                // If nothing launched, auto-pick starts the main activity selected by the music
                // category, and manual mode opens the settings screen at the music selection.
                if (!handled) {
                    try {
                        Intent i;
                        if (autoPick) {
                            i = Intent.makeMainSelectorActivity(
                                    Intent.ACTION_MAIN,
                                    Intent.CATEGORY_APP_MUSIC);
                        }else {
                            i = new Intent(context, SettingActivity.class);
                            i.putExtra("EXTRA_SETTING_KEY", "OPEN_MUSIC_SELECTION");

                        }
                        // Launch failures are swallowed throughout, so the method still returns
                        // out.
                        context.startActivity(
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                break;
            }
        }

        return out;
    }



}
