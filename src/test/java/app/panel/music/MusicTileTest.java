/*
 * Robolectric tests drive the music tile end to end, from the host's side of the Edge panel and
 * from the player's side of a media session. setUp installs the host and two player packages,
 * grants notification access and saves the music tile as the only selected tile. Every test then
 * calls showPanel so that the panel exists before any player starts. startPlayer opens a session
 * and lists a controller for it with the shadow session manager. Media keys sent through that
 * controller pass through the proxy from systemSide into the session callback, which appends them
 * to keys. Each step that posts work to the main looper is followed by idle().
 */
package app.panel.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.calvovo.util.PanelController;
import app.panel.BasePanel;

import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.activity.DialogActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicSettings;
import com.velnedor.controlcenter.settings.music.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calvovo.util.ProUpgradeConfig;

/**
 * The music tile on the Edge panel. The host (SemCocktailBarManager stand-in) shows the panel the
 * app pushes; taps are clicks on the rendered views, long-presses the broadcast the host sends.
 * Players are MediaSessions the test opens as a player app would; the test plays the system's part
 * of handing other apps a MediaController of each session and routing their media keys into it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTileTest {
    private static final String PLAYER = "com.example.player";
    private static final String RADIO = "com.example.radio";
    /**
     * The same id must be used in enableCocktail, in the COCKTAIL_UPDATE extra and in
     * getContentView, or panel() reads a panel that was never pushed.
     */
    private static final int COCKTAIL = 7;

    /**
     * Holds one entry per media button event, in the form "package keyCode action", appended by
     * the callback of every session in the order of delivery; tests compare it with concatenated
     * press() lists, so the order of taps matters.
     */
    private final List<String> keys = new ArrayList<>();
    /**
     * Keeps the controller built for each session so that a test can fire playback callbacks on
     * the very object the app was handed.
     */
    private final Map<MediaSession, MediaController> controllers = new HashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One process per test: the app's singletons start empty.
        MusicSettings.instance = null;
        PanelController.instance = null;
        // The Edge panels host package is installed next to the two players; install() gives every
        // package a label and a launcher activity.
        install("com.samsung.android.app.cocktailbarservice", "Edge panels", "13.1.02");
        install(PLAYER, "Player", "1");
        install(RADIO, "Radio", "1");
        // Access is granted by default, and only the permission test revokes it after the panel is
        // up.
        notificationAccess(true);
        // Saves a selection of count 1 whose single entry is the music ordinal, using the same key
        // scheme that SettingItemsTest writes through save(), so that the panel holds only the
        // music tile.
        app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE)
                .edit()
                .putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", 1)
                .putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST0", BasePanel.SettingType.SETTING_MUSIC.ordinal())
                .commit();
    }

    @Test
    public void tileShowsTheActivePlayersTrackArtistAppAndPlayingState() throws Exception {
        showPanel();
        View panel = panel();
        // With no session yet, the title falls back to the text "Music", the artist line is hidden
        // and the play icon shows the not-playing drawable.
        assertEquals("Music", text(panel, R.id.txtSongName));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.txtArtis).getVisibility());
        assertEquals(R.drawable.ic_music_play_false_ios, playIcon(panel));

        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);

        // panel() inflates the latest pushed views again, so a view fetched before the player
        // started would still show the old text.
        panel = panel();
        assertEquals("Song A", text(panel, R.id.txtSongName));
        assertEquals("Artist A", text(panel, R.id.txtArtis));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.txtArtis).getVisibility());
        assertEquals("Player", text(panel, R.id.txtAppName));
        assertEquals(R.drawable.ic_music_play_true_ios, playIcon(panel));
    }

    @Test
    public void whenThePlayerQuitsTheTileNamesTheLastApp() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);

        // Clearing the active controllers leaves the session open; the tile then shows the last
        // app's label as the title and an empty app name.
        shadowOf(sessionManager()).clearControllers();
        idle();

        View panel = panel();
        assertEquals("Player", text(panel, R.id.txtSongName));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.txtArtis).getVisibility());
        assertEquals("", text(panel, R.id.txtAppName));
        assertEquals(R.drawable.ic_music_play_false_ios, playIcon(panel));
    }

    @Test
    public void playNextAndPreviousReachThePlayersSession() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);

        // Each tap yields a DOWN and an UP event, so these three taps make six entries in keys, in
        // tap order.
        click(R.id.img_play);
        click(R.id.img_next);
        click(R.id.img_previous);

        List<String> expected = new ArrayList<>();
        expected.addAll(press(PLAYER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        expected.addAll(press(PLAYER, KeyEvent.KEYCODE_MEDIA_NEXT));
        expected.addAll(press(PLAYER, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(expected, keys);
    }

    @Test
    public void withoutNotificationAccessATapShowsThePermissionOverlay() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);
        // Access is revoked only after the player is showing, so it is the tap itself that must
        // check access.
        notificationAccess(false);

        click(R.id.img_play);

        // The session received no key at all; the overlay text explains the missing access
        // instead.
        assertTrue(keys.isEmpty());
        View panel = panel();
        assertEquals("Please allow Notification access so that Music can work.",
                text(panel, R.id.txtPermissionDes));
        // The overlay button has to open the system's notification listener settings screen.
        panel.findViewById(R.id.btn_permission).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void titleTapOpensTheLastPlayersApp() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PAUSED);

        // The session is paused and the tap hits the title rather than a button, so the player's
        // launcher activity from install() is started and no key is sent.
        click(R.id.layoutMusicTitle);

        assertEquals(new ComponentName(PLAYER, PLAYER + ".Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(keys.isEmpty());
    }

    @Test
    public void longPressPicksThePlayerAndTheTileFollowsIt() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PAUSED);
        startPlayer(RADIO, "News", "Radio host", PlaybackState.STATE_PLAYING);
        // With PLAYER paused and RADIO playing, the automatic choice shows RADIO's track.
        assertEquals("News", text(panel(), R.id.txtSongName));

        AlertDialog picker = longPress();
        // The automatic entry comes first, followed by the player labels, so item 1 is "Player".
        assertEquals(Arrays.asList("Pick automatically", "Player", "Radio"), items(picker));
        shadowOf(picker).clickOnItem(1);
        idle();

        // The pick is stored in the default preferences under the same key that choose() writes.
        assertEquals(PLAYER, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.key_music_app_default), null));
        View panel = panel();
        assertEquals("Song A", text(panel, R.id.txtSongName));
        assertEquals("Player", text(panel, R.id.txtAppName));
        // Keys now go to PLAYER even though RADIO is still playing.
        click(R.id.img_play);
        assertEquals(press(PLAYER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys);
    }

    @Test
    public void aChangeOfPlaybackStateRedrawsThePanel() throws Exception {
        showPanel();
        MediaSession session = startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);
        assertEquals(R.drawable.ic_music_play_true_ios, playIcon(panel()));

        PlaybackState paused = state(PlaybackState.STATE_PAUSED);
        session.setPlaybackState(paused);
        // The controller is a shadow whose state the test sets by hand, so after the session
        // changes, the callback is fired on the controller that the app listens to.
        shadowOf(controllers.get(session)).executeOnPlaybackStateChanged(paused);
        idle();

        assertEquals(R.drawable.ic_music_play_false_ios, playIcon(panel()));
    }

    // Rules the jobs rest on.

    @Test
    public void premiumLockedMusicOffersTheUpgradeInsteadOfSendingKeysButStillOpensTheApp() throws Exception {
        // Marks the music tile as a pro control through the remote config value, which is a JSON
        // array of tile names.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("pro_controls", "[\"SETTING_MUSIC\"]");
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);

        click(R.id.img_next);

        // The next button sends no key and shows the upgrade title instead, while a tap on the
        // title still launches the player.
        assertTrue(keys.isEmpty());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.txt_panel_upgrade_pro_title).getVisibility());
        click(R.id.layoutMusicTitle);
        assertEquals(PLAYER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aChosenAppWithoutSessionIsShownAndOpenedInsteadOfAnotherPlayer() throws Exception {
        showPanel();
        // RADIO is chosen while it has no session, so PLAYER's playing session is ignored: the
        // title shows RADIO's label, and the play button launches RADIO instead of sending a key.
        choose(RADIO);
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);

        View panel = panel();
        assertEquals("Radio", text(panel, R.id.txtSongName));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.txtArtis).getVisibility());
        assertEquals(R.drawable.ic_music_play_false_ios, playIcon(panel));
        click(R.id.img_play);
        assertTrue(keys.isEmpty());
        assertEquals(new ComponentName(RADIO, RADIO + ".Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutAnyPlayerTheTitleOpensTheMusicChooserOrTheSettingsPicker() throws Exception {
        showPanel();
        // With no session and no choice, the title starts an ACTION_MAIN intent whose selector
        // carries the music app category.
        click(R.id.layoutMusicTitle);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // A chosen package that is not installed sends the title tap to SettingActivity with the
        // music selection key.
        choose("com.example.uninstalled");
        click(R.id.layoutMusicTitle);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("OPEN_MUSIC_SELECTION", settings.getStringExtra("EXTRA_SETTING_KEY"));
    }

    @Test
    public void pickerListsOnlyPlayersOnceAndMarksTheSavedOne() throws Exception {
        showPanel();
        // RADIO gets one receiver and PLAYER two, while the Bluetooth package and this app get one
        // each; the expected list names each player once and leaves the last two out.
        addMediaButtonReceiver(RADIO, ".MediaButtonReceiver");
        addMediaButtonReceiver(PLAYER, ".MediaButtonReceiver");
        addMediaButtonReceiver(PLAYER, ".OtherButtonReceiver");
        addMediaButtonReceiver("com.android.bluetooth", ".MediaButtonReceiver");
        addMediaButtonReceiver(app.getPackageName(), ".MediaButtonReceiver");
        choose(RADIO);

        AlertDialog picker = longPress();

        assertEquals(Arrays.asList("Pick automatically", "Player", "Radio"), items(picker));
        // Position 2 is Radio, because position 0 holds the automatic entry.
        assertEquals(2, picker.getListView().getCheckedItemPosition());
    }

    @Test
    public void theNotificationListenerStartsAndStopsFollowingSessions() throws Exception {
        showPanel();
        startPlayer(PLAYER, "Song A", "Artist A", PlaybackState.STATE_PLAYING);
        // The listener service is only created, never bound; its callbacks are invoked directly to
        // follow the system's connect and disconnect calls.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

        listener.onListenerDisconnected();
        idle();

        // After a disconnect, MusicSettings is no longer initialized and the title falls back to
        // the app label, even though the session stays active.
        assertFalse(MusicSettings.getInstance(app).initialized);
        assertEquals("Player", text(panel(), R.id.txtSongName));
        listener.onListenerConnected();
        idle();
        // Connecting again reads the still-active session back into the tile.
        assertEquals("Song A", text(panel(), R.id.txtSongName));
    }

    // The player's side: a media session with its track and state, whose media keys are recorded.

    private MediaSession startPlayer(String pkg, String title, String artist, int playbackState) throws Exception {
        MediaSession session = new MediaSession(app, pkg);
        // The callback records every media button intent it gets and returns true, so that each
        // event is treated as handled.
        session.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent button) {
                KeyEvent key = button.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
                keys.add(pkg + " " + key.getKeyCode() + " " + key.getAction());
                return true;
            }
        });
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .build();
        PlaybackState state = state(playbackState);
        session.setMetadata(metadata);
        session.setPlaybackState(state);
        session.setActive(true);
        // The media button receiver is what makes the package show up as a player in the picker.
        addMediaButtonReceiver(pkg, ".MediaButtonReceiver");

        // The system's side: a controller of the session for other apps, listed as active.
        MediaController controller = new MediaController(app,
                new MediaSession.Token(Process.myUid(), systemSide(session)));
        // The controller's getters are answered by its shadow, because the proxy binder returns
        // only default values; the package, metadata and state are therefore set here.
        shadowOf(controller).setPackageName(pkg);
        shadowOf(controller).setMetadata(metadata);
        shadowOf(controller).setPlaybackState(state);
        controllers.put(session, controller);
        // Adding the controller makes it part of the active session list, and idle() lets the app
        // redraw the panel from it.
        shadowOf(sessionManager()).addController(controller);
        idle();
        return session;
    }

    /** Delivers a controller's media keys to the session's binder, as the media session service does. */
    private static ISessionController systemSide(MediaSession session) throws Exception {
        // Reads the session's private callback stub by reflection; the field and method names must
        // exist in the platform classes of the SDK that Robolectric runs.
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        Method onMediaButton = stub.getClass().getMethod("onMediaButtonFromController",
                String.class, int.class, int.class, Intent.class);
        return (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendMediaButton":
                            // For sendMediaButton, args[0] is the calling package and args[1] is
                            // the KeyEvent; the key is wrapped in an ACTION_MEDIA_BUTTON intent,
                            // which is the form onMediaButtonEvent reads with EXTRA_KEY_EVENT.
                            onMediaButton.invoke(stub, args[0], Process.myPid(), Process.myUid(),
                                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                            return true;
                        // Object methods also reach this handler, so hashCode and equals are
                        // answered by identity.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            // Every other binder call returns false, 0, 0L or null according to
                            // its return type, so calls made on the binder besides sendMediaButton
                            // do not throw.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) {
                                return false;
                            }
                            return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
                    }
                });
    }

    private static PlaybackState state(int playbackState) {
        // Position 0 and playback speed 1; only the state itself matters to the tile.
        return new PlaybackState.Builder().setState(playbackState, 0, 1f).build();
    }

    private static List<String> press(String pkg, int keyCode) {
        // One tap arrives as a DOWN event followed by an UP event for the same key code.
        return Arrays.asList(pkg + " " + keyCode + " " + KeyEvent.ACTION_DOWN, pkg + " " + keyCode + " " + KeyEvent.ACTION_UP);
    }

    // Apps, access and choices on the device.

    private void install(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label set here is the text the tile and the picker show for the package.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers a launcher activity named package + ".Main" so that the launch intent for the
        // package resolves; tests check this component.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private void addMediaButtonReceiver(String pkg, String name) {
        ComponentName receiver = new ComponentName(pkg, pkg + name);
        // addReceiverIfNotPresent keys on the component, so one package can hold several
        // receivers, as the picker test uses.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
    }

    private void notificationAccess(boolean granted) {
        // Grants or revokes access only for the app's own NotificationListener component.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(app, NotificationListener.class), granted);
    }

    private void choose(String pkg) {
        // commit writes synchronously, so the next read of the preference already sees the choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_music_app_default), pkg).commit();
    }

    private MediaSessionManager sessionManager() {
        return (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
    }

    // The panel as the host shows it, and the user's touches on it.

    /** The host enables the app's Edge panel and asks for its views. */
    private void showPanel() {
        ComponentName provider = new ComponentName(app, CocktailListAdapterProvider_FreeGG.class);
        // The panel is first enabled for the provider, and the COCKTAIL_UPDATE broadcast sent only
        // to the provider then makes the app push the panel's views.
        SemCocktailBarManager.getInstance(app).enableCocktail(COCKTAIL, provider);
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setComponent(provider).putExtra("cocktailIds", new int[] {COCKTAIL}));
        idle();
    }

    private View panel() {
        // Returns the views last pushed for the panel, inflated into a new parent on each call.
        return SemCocktailBarManager.getInstance(app).getContentView(COCKTAIL).apply(app, new FrameLayout(app));
    }

    private void click(int viewId) {
        // The click fires the pending intent bound to the view, and idle() delivers it and the
        // redraw that follows.
        panel().findViewById(viewId).performClick();
        idle();
    }

    private AlertDialog longPress() {
        // The long press arrives as a broadcast to the provider, which has to start
        // DialogActivity; that activity is then built from the started intent so that its picker
        // dialog shows.
        app.sendBroadcast(new Intent("com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MUSIC")
                .setComponent(new ComponentName(app, CocktailListAdapterProvider_FreeGG.class)));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(DialogActivity.class, started).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    private static String text(View panel, int viewId) {
        return ((TextView) panel.findViewById(viewId)).getText().toString();
    }

    private static int playIcon(View panel) {
        // getCreatedFromResId reports which drawable resource the play button was set from, which
        // tells the playing icon from the not-playing one.
        return shadowOf(((ImageView) panel.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        // Runs all posted tasks, including those delayed by up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
