/*
 * Drives the Edge panel flow in a fixed order: the battery state is set first so the provider can
 * read it, the provider is enabled and sent COCKTAIL_UPDATE for one id, and the looper runs before
 * the content and help views are read back from SemCocktailBarManager. Each view that came back is
 * inflated into a plain activity, its texts are printed with MainScreenStart.printTexts, and the
 * window is drawn to a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the Edge panel host under Robolectric (and the system's battery): enables the app's panel provider on the
 * SemCocktailBarManager stand-in and sends it COCKTAIL_UPDATE, as Samsung's host does. Then it
 * prints the texts of the views the app pushed back and draws them, side by side (the panel, and
 * its help view when one was pushed), to target/panel.png.
 * Run with: mvn -B -q test -Dtest=PanelStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
public class PanelStart {
    /**
     * Used by enableCocktail, the cocktailIds extra and both view lookups; all four must agree.
     */
    private static final int COCKTAIL_ID = 1;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(context, CocktailListAdapterProvider_FreeGG.class);
        SemCocktailBarManager host = SemCocktailBarManager.getInstance(context);
        // The system's part: the device has a battery, charging at 76%.
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        // Sticky, so a later registerReceiver for ACTION_BATTERY_CHANGED returns it; level 76 over
        // scale 100 gives the same 76% as the capacity property above, whichever way the app reads
        // it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        host.enableCocktail(COCKTAIL_ID, provider);
        // Explicit to the provider component, with the ids to update as an int array.
        context.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setComponent(provider)
                .putExtra("cocktailIds", new int[] {COCKTAIL_ID}));
        // idleFor moves the paused main looper's clock one second ahead, so besides the broadcast,
        // work the provider posted with a delay of up to a second also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A window to draw in, so the views are attached (the clock shows the time) and laid out.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        // A LinearLayout is horizontal by default, which puts the panel and help view side by
        // side.
        LinearLayout parent = new LinearLayout(window);
        parent.setBackgroundColor(Color.DKGRAY);
        window.setContentView(parent);
        // 180 dp in pixels: xhdpi has density 2, so 360 px per view, 720 px for both on the 800 px
        // wide screen.
        int width = (int) (180 * context.getResources().getDisplayMetrics().density);
        String[] names = {"panel", "help view"};
        RemoteViews[] pushed = {host.getContentView(COCKTAIL_ID), host.getHelpView(COCKTAIL_ID)};
        for (int i = 0; i < pushed.length; i++) {
            if (pushed[i] == null) {
                continue;
            }
            // apply inflates the layout and replays its actions with the activity as context;
            // parent only supplies layout params, and addView attaches the result.
            View view = pushed[i].apply(window, parent);
            parent.addView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            System.out.println("== " + names[i]);
            MainScreenStart.printTexts(view);
        }
        // Lets the newly added views measure and lay out before the decor view's size is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = window.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "panel.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png.getAbsolutePath());
    }
}
