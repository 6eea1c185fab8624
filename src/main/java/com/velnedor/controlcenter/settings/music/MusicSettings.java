/*
 * Keeps one process-wide MusicSettings that tracks the active media sessions and picks one for the
 * music tile. getInstance creates it and starts the SessionTracker, which registers for session
 * changes under the NotificationListener component. Registration fails without listener access;
 * NotificationListener calls start again once connected and calls stop when disconnected. Each
 * refresh rebuilds the players list, one Player callback per MediaController, and any metadata or
 * state change rereads that player and reruns choose. select copies the chosen controller and
 * state into shared fields, stores the package, title and artist in AppPrefs, and broadcasts
 * ACTION_UPDATE_MUSIC to this app only.
 */
package com.velnedor.controlcenter.settings.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPrefs;

/**
 * Follows the active media sessions for the music tile. The sessions are read through
 * MediaSessionManager with the app's notification listener as the permission holder. The chosen
 * session is the one of the music app picked in the settings when it has one, else a playing
 * session, else the most recent one. Its package, title and artist are stored for the tile, and
 * every change is announced with the UPDATE_MUSIC broadcast.
 */
public final class MusicSettings {
    public static final String TAG = "ControlCenter_Music";
    public static final String ACTION_UPDATE_MUSIC = "com.velnedor.controlcenter.freegg.UPDATE_MUSIC";

    /**
     * Created once by getInstance and never cleared, so it lives for the rest of the process.
     */
    public static MusicSettings instance;

    public final Context appContext;
    /** The chosen session; its controller is null while no player has a session. */
    public final Session session = new Session();
    public final SessionTracker tracker = new SessionTracker();
    /** One entry per active session, guarded by this object's monitor. */
    public final List<Player> players = new ArrayList<>();
    /** Set by the tile when it last saw no player. */
    public boolean noPlayer;
    /** True while the session listener is registered. */
    public boolean initialized;
    /** Playback state of the chosen session, or null without one. */
    public PlaybackState playbackState;

    private MusicSettings(Context context) {
        // Only the application context is kept, because the singleton outlives whichever component
        // first asked for it.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot each create an instance and register a listener. If
     * tracker.start fails for lack of listener access, the instance is still returned, with
     * initialized false and no players.
     */
    public static synchronized MusicSettings getInstance(Context context) {
        if (instance == null) {
            instance = new MusicSettings(context);
            instance.tracker.start();
        }
        return instance;
    }

    /**
     * Sends a key press (down and up) to the chosen session, or to the system's media key handling
     * when there is no session.
     */
    public void sendMediaKey(int keyCode) {
        // Both events carry the same uptime and a repeat count of 0, so together they form one
        // single press rather than a held key.
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);
        MediaController mediaController = session.controller;
        if (mediaController != null) {
            // Down is dispatched before up, giving the player a complete click.
            mediaController.dispatchMediaButtonEvent(down);
            mediaController.dispatchMediaButtonEvent(up);
        } else {
            // With no chosen session, the key goes to the system's media key handling, which
            // decides which app receives it.
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(down);
            audioManager.dispatchMediaKeyEvent(up);
        }
    }

    /**
     * A mutable holder: the session field stays final while select swaps the controller inside it.
     */
    public static final class Session {
        public MediaController controller;
    }

    /**
     * One active media session and the callback that reports its changes.
     */
    public final class Player extends MediaController.Callback {
        public final MediaController mediaController;
        public String title;
        public String artist;
        public PlaybackState state;

        public Player(MediaController mediaController) {
            this.mediaController = mediaController;
            read();
        }

        /**
         * Runs on construction and on every callback, so title, artist and state always hold the
         * controller's latest values. Null metadata leaves title and artist null.
         */
        public void read() {
            MediaMetadata metadata = mediaController.getMetadata();
            title = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_TITLE) : null;
            artist = metadata != null ? metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) : null;
            state = mediaController.getPlaybackState();
        }

        /** Forgets the track and state last read. */
        public void clear() {
            title = null;
            artist = null;
            state = null;
        }

        /**
         * Buffering counts as playing, so a stream that is still loading wins over a paused
         * session in choose.
         */
        public boolean isPlaying() {
            return state != null && (state.getState() == PlaybackState.STATE_PLAYING
                    || state.getState() == PlaybackState.STATE_BUFFERING);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState playbackState) {
            read();
            // Rerunning choose is needed because a state change can change which session is
            // playing.
            tracker.choose();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            read();
            tracker.choose();
        }

        @Override
        public void onSessionDestroyed() {
            // A destroyed session is dropped by rebuilding the whole list, not by removing only
            // this player.
            tracker.refresh();
        }
    }

    /**
     * Listens to the session list and picks the session the tile shows.
     */
    public final class SessionTracker implements MediaSessionManager.OnActiveSessionsChangedListener {
        /**
         * Session changes and player callbacks are delivered on the main thread through this
         * handler.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * The system checks this component's listener access both when registering and in
         * getActiveSessions.
         */
        public ComponentName listenerComponent() {
            return new ComponentName(appContext, NotificationListener.class);
        }

        /**
         * Registers for session changes. Without notification listener access the system refuses,
         * and MusicSettings stays uninitialized until the listener connects.
         */
        public void start() {
            // This guard keeps a second start, for example from getInstance and then
            // onListenerConnected, from registering the listener twice.
            if (initialized) {
                return;
            }
            MediaSessionManager manager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                manager.addOnActiveSessionsChangedListener(this, listenerComponent(), handler);
            } catch (SecurityException e) {
                Log.d(TAG, "no notification listener access: " + e);
                return;
            }
            initialized = true;
            // Fills the players list at once, because the listener only reports later changes.
            refresh();
        }

        public void stop() {
            if (!initialized) {
                return;
            }
            MediaSessionManager manager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            // stop undoes start: it unregisters the listener, drops every player callback and
            // selects nothing. That selection still sends the update broadcast, so the tile shows
            // no player.
            manager.removeOnActiveSessionsChangedListener(this);
            initialized = false;
            synchronized (MusicSettings.this) {
                for (Player player : players) {
                    player.mediaController.unregisterCallback(player);
                }
                players.clear();
            }
            select(null);
        }

        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            refresh();
        }

        /**
         * Reads the active sessions again and chooses the one to show.
         */
        public void refresh() {
            MediaSessionManager manager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers;
            try {
                controllers = manager.getActiveSessions(listenerComponent());
            } catch (SecurityException e) {
                // Lost access is treated as no sessions, so the tile empties instead of the call
                // failing.
                controllers = new ArrayList<>();
            }
            synchronized (MusicSettings.this) {
                // Old callbacks are unregistered before the list is rebuilt; otherwise every
                // refresh would leave a stale callback still calling choose.
                for (Player player : players) {
                    player.mediaController.unregisterCallback(player);
                }
                players.clear();
                for (MediaController mediaController : controllers) {
                    Player player = new Player(mediaController);
                    // The Player constructor has already read the current values, so the callback
                    // only has to deliver later changes.
                    mediaController.registerCallback(player, handler);
                    players.add(player);
                }
            }
            choose();
        }

        /**
         * Picks the session of the music app chosen in the settings, else a playing one, else the
         * most recent one.
         */
        public void choose() {
            // With auto-pick on, chosenApp is null and the first pass is skipped. Example: saved
            // app X and sessions [Y playing, X paused] gives X. With auto-pick on, the same
            // sessions give Y. With no session playing and no match, the first listed session is
            // chosen.
            String chosenApp = AppPrefs.isMusicAutoPickApp(appContext) ? null : AppPrefs.getInstalledMusicApp(appContext);
            Player chosen = null;
            synchronized (MusicSettings.this) {
                if (chosenApp != null) {
                    for (Player player : players) {
                        // Case is ignored when the stored app name is matched against the
                        // session's package.
                        if (chosenApp.equalsIgnoreCase(player.mediaController.getPackageName())) {
                            chosen = player;
                            break;
                        }
                    }
                }
                if (chosen == null) {
                    for (Player player : players) {
                        if (player.isPlaying()) {
                            chosen = player;
                            break;
                        }
                    }
                }
                // players keeps the order that getActiveSessions returned, and the first entry is
                // the fallback.
                if (chosen == null && !players.isEmpty()) {
                    chosen = players.get(0);
                }
            }
            // select runs outside the lock, since it writes preferences and sends a broadcast.
            select(chosen);
        }

        /**
         * Makes the player the chosen session, stores what the tile shows and announces it.
         */
        public void select(Player player) {
            if (player != null) {
                session.controller = player.mediaController;
                playbackState = player.state;
                // A missing title or artist is stored as an empty string, so these preferences
                // always hold text.
                AppPrefs.putSharedValue(appContext, "KEY_LAST_MUSIC_PACKAGE_V2", player.mediaController.getPackageName());
                AppPrefs.putSharedValue(appContext, "KEY_LAST_MUSIC_TITLE", player.title != null ? player.title : "");
                AppPrefs.putSharedValue(appContext, "KEY_LAST_MUSIC_ARTIST", player.artist != null ? player.artist : "");
            } else {
                session.controller = null;
                playbackState = null;
            }
            // setPackage keeps the broadcast inside this app. It is sent even when nothing changed
            // or no player is left, so receivers must tolerate repeats.
            appContext.sendBroadcast(new Intent(ACTION_UPDATE_MUSIC).setPackage(appContext.getPackageName()));
        }
    }
}
