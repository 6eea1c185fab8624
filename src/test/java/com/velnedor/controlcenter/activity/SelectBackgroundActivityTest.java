package com.velnedor.controlcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.calvovo.util.PanelBackgroundManager;
import app.prefs.AppPrefs;
import background.BackgroundItem;

/** The background picker, opened from the settings screen's "image" background. */
@RunWith(RobolectricTestRunner.class)
public class SelectBackgroundActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void imageBackground() {
        PanelBackgroundManager.instance = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_panel_background_color), "image").commit();
    }

    @Test
    public void textColourRadiosSaveLightOrDark() {
        SelectBackgroundActivity activity = open();
        assertTrue(activity.lightTextRadio.isChecked());
        activity.darkTextRadio.performClick();
        assertEquals(1, AppPrefs.getSharedInt(app, "KEY_TEXT_COLOR_INDEX"));
        activity.lightTextRadio.performClick();
        assertEquals(0, AppPrefs.getSharedInt(app, "KEY_TEXT_COLOR_INDEX"));
    }

    @Test
    public void aBuiltInBackgroundIsSelectedAndThePanelShowsIt() {
        SelectBackgroundActivity activity = open();
        item(activity, 1).findViewById(R.id.panel_bg_item_image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        assertEquals(100, chosen.type);
        assertEquals(R.drawable.panel_bg_default_pic_2, chosen.resourceId);
        Bitmap expected = BitmapFactory.decodeResource(app.getResources(), R.drawable.panel_bg_default_pic_2);
        assertTrue(expected.sameAs(panelBackground()));
    }

    @Test
    public void anEmptyCustomSlotCropsAPictureWhichIsScaledSavedAndSelected() throws Exception {
        SelectBackgroundActivity activity = open();
        item(activity, 4).findViewById(R.id.panel_bg_item_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(203, crop.requestCode);

        // The cropper hands back the cropped picture as a file.
        File picture = new File(app.getCacheDir(), "cropped.png");
        Bitmap cropped = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT",
                new CropImage.ActivityResult(null, Uri.fromFile(picture), null, new float[0], new Rect(), 0, new Rect(), 1));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();

        String name = AppPrefs.getPanelBackgroundCustomList(app, 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), "custom_bg/" + name).getPath());
        assertEquals(550, saved.getWidth());
        assertEquals(2560, saved.getHeight());
        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        assertEquals(101, chosen.type);
        assertEquals(name, chosen.customFileName);
        assertTrue(saved.sameAs(panelBackground()));
    }

    @Test
    public void aFilledCustomSlotCanBeDeleted() throws Exception {
        File dir = new File(PanelBackgroundManager.getCustomBackgroundDir(app));
        File picture = new File(dir, "1700000000000");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(550, 2560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppPrefs.putSharedValue(app, app.getString(R.string.key_panel_background_custom_list) + 0, picture.getName());
        BackgroundItem custom = new BackgroundItem();
        custom.type = 101;
        custom.customFileName = picture.getName();
        PanelBackgroundManager.getInstance().saveBackground(app, custom);

        SelectBackgroundActivity activity = open();
        View delete = item(activity, 3).findViewById(R.id.panel_bg_item_image_delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picture.exists());
        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        assertEquals(100, chosen.type);
        assertEquals(R.drawable.panel_bg_default_pic_1, chosen.resourceId);
    }

    private SelectBackgroundActivity open() {
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class,
                new Intent(app, SelectBackgroundActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of the list at the position, scrolled into view. */
    private static View item(SelectBackgroundActivity activity, int position) {
        RecyclerView list = activity.recyclerView;
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The picture the panel shows as its background, drawn from what the host got. */
    private Bitmap panelBackground() {
        SemCocktailBarManager host = SemCocktailBarManager.getInstance(app);
        ComponentName provider = new ComponentName(app, CocktailListAdapterProvider_FreeGG.class);
        host.enableCocktail(7, provider);
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setComponent(provider).putExtra("cocktailIds", new int[] {7}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = host.getContentView(7).apply(app, new FrameLayout(app));
        ImageView background = panel.findViewById(R.id.imgBackground);
        assertEquals(View.VISIBLE, background.getVisibility());
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }
}
