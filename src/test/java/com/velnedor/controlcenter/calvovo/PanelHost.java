/*
 * Drives the panel provider from tests the way the Edge panel host would. The constructor resets
 * the app's static controller state, registers the host package and enables panel ID for the
 * provider. Tests then store a tile selection with select and trigger drawing with update, send or
 * click. Each of those ends in panel(), which idles the main looper and applies the RemoteViews
 * the provider last pushed into a fresh view tree. The static find, all, text and shown helpers
 * then look up views in that tree by resource id name.
 */
package com.velnedor.controlcenter.calvovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.samsung.android.cocktailbar.SemCocktailBarManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.calvovo.util.PanelController;
import app.panel.BasePanel;

/**
 * Plays Samsung's Edge panel host for the panel tests: it has the host app installed, enables the
 * provider's panel on the SemCocktailBarManager stand-in, sends the host's broadcasts to the
 * manifest receiver, and applies the views it received as the host would draw them.
 */
final class PanelHost {
    /**
     * Prefix of the app's own broadcast actions. send(String) adds it to any action without a dot,
     * so "UPDATE_PANEL" becomes PKG + "UPDATE_PANEL", while "android.intent.action.X" is sent
     * unchanged.
     */
    static final String PKG = "com.velnedor.controlcenter.freegg.";
    /**
     * The same id is used to enable the panel, in the cocktailIds extra and to read the content
     * view back, so all three must agree or panel() finds nothing.
     */
    static final int ID = 7;

    final Application app = RuntimeEnvironment.getApplication();
    final ComponentName provider = new ComponentName(app, CocktailListAdapterProvider_FreeGG.class);
    final SemCocktailBarManager bar = SemCocktailBarManager.getInstance(app);

    /** A new process: no controller yet, and the host (One UI 4+) with this panel enabled. */
    PanelHost() {
        // Statics survive between tests that share a class loader. Clearing them makes each host
        // start like a fresh process, with no controller, toast or battery status carried over.
        PanelController.instance = null;
        PanelController.lastBatteryStatus = -1;
        PanelController.toast = null;
        // The host package is registered with the package manager so code that looks up the host
        // and its version name finds it.
        PackageInfo host = new PackageInfo();
        host.packageName = "com.samsung.android.app.cocktailbarservice";
        host.versionName = "13.1.02";
        shadowOf(app.getPackageManager()).installPackage(host);
        // Disabling first means the enable below starts from the same state whatever an earlier
        // host left for ID.
        bar.disableCocktail(ID);
        bar.enableCocktail(ID, provider);
    }

    /** Saves the tile selection the way the main screen does. */
    PanelHost select(BasePanel.SettingType... types) {
        // Writes a count, then one key per position holding the SettingType ordinal. For
        // select(ROTATE, FLASH) that is count 2 plus keys ending in 0 and 1. commit is
        // synchronous, so the next broadcast already sees the selection.
        SharedPreferences.Editor editor = app.getSharedPreferences(
                "com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE).edit();
        editor.putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", types.length);
        for (int i = 0; i < types.length; i++) {
            editor.putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, types[i].ordinal());
        }
        editor.commit();
        return this;
    }

    /** Sends COCKTAIL_UPDATE for the enabled panel and returns the views drawn from what came back. */
    View update() {
        // The explicit component delivers the intent to the provider's manifest receiver, and the
        // cocktailIds extra names the panels to draw.
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setComponent(provider).putExtra("cocktailIds", new int[] {ID}));
        return panel();
    }

    /** Sends one of the app's own actions to the provider, as a tap on the panel does. */
    View send(String action) {
        return send(new Intent(action.contains(".") ? action : PKG + action));
    }

    View send(Intent intent) {
        // setComponent replaces any component already on the intent, so every intent passed here
        // reaches the provider.
        app.sendBroadcast(intent.setComponent(provider));
        return panel();
    }

    /** Lets the pending work run and applies the content view the host holds into a parent. */
    View panel() {
        // Runs main-looper work due within the next second of virtual time, so a redraw delayed
        // longer than that is not reflected in the view read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Null means the provider has never pushed a view for ID. The caller then gets null, and
        // find on it would throw.
        RemoteViews content = bar.getContentView(ID);
        if (content == null) {
            return null;
        }
        // Applying inside a parent gives the tree a parent chain as the host's does. Each call
        // builds a new tree, so trees returned earlier keep their own click actions and can still
        // be clicked.
        FrameLayout parent = new FrameLayout(app);
        View view = content.apply(app, parent);
        parent.addView(view);
        return view;
    }

    /** Clicks a view as the host does and lets the broadcast it sends be handled. */
    View click(View view) {
        // performClick fires the click action the RemoteViews attached to the view, which is how a
        // tap becomes a broadcast to the provider. panel() then lets that broadcast be handled and
        // returns the new drawing.
        view.performClick();
        return panel();
    }

    /**
     * Returns the first match in depth-first order, root included, or null. Because the cast is
     * unchecked, a wrong T fails only at the caller's assignment.
     */
    static <T extends View> T find(View root, String idName) {
        List<View> found = all(root, idName);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    static List<View> all(View root, String idName) {
        // The id name is resolved in the view's own package. collect then walks the whole subtree,
        // and the list is empty when no view carries the id.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The match must be a TextView, or the assignment throws ClassCastException. Returns null when
     * no view matches.
     */
    static String text(View root, String idName) {
        TextView view = find(root, idName);
        return view == null ? null : view.getText().toString();
    }

    /** Whether the view and all its parents up to root are visible. */
    static boolean shown(View root, String idName) {
        // Only the first match is checked.
        View view = find(root, idName);
        if (view == null) {
            return false;
        }
        // Walks up through the parents, where any INVISIBLE or GONE view gives false. The walk
        // stops at root, so the FrameLayout that panel() wraps around the tree is never checked.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v == root) {
                return true;
            }
        }
        return true;
    }
}
