/*
 * Drives the background picker activity under Robolectric and follows each choice through to what
 * the panel finally displays. Before each test the "image" background is forced and the background
 * manager singleton is cleared. Each test then opens the activity, clicks rows of its list and
 * lets the main looper run. It reads back the stored BackgroundItem and the bitmap the panel
 * renders. The crop test runs the real cropper activity between the picker's request and its
 * result, and feeds it a generated picture through a gallery result.
 */
package com.velnedor.controlcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.control.settings.SettingsScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import app.calvovo.util.PanelBackgroundManager;
import app.prefs.AppPrefs;
import background.BackgroundItem;

/** The background picker, opened from the settings screen's "image" background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectBackgroundActivityTest.ShadowMedia.class)
public class SelectBackgroundActivityTest {
    /** MediaStore's bitmap read from the Uri as the platform does; Robolectric's own is a blank 100 x 100. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The try block closes the stream once decoding returns; a stream BitmapFactory cannot
            // decode yields null rather than an exception.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * JUnit builds a new test instance per method and Robolectric a new application per test, so
     * this field always belongs to the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void imageBackground() {
        // Clears the static manager so that one left from an earlier test, tied to that test's
        // application, is not reused.
        PanelBackgroundManager.instance = null;
        // commit rather than apply writes synchronously, so the "image" background is stored
        // before any test opens the picker.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_panel_background_color), "image").commit();
    }

    @Test
    public void textColourRadiosSaveLightOrDark() {
        // The light radio starts checked when no text colour has been saved; clicking dark stores
        // index 1 and clicking light again stores 0, each click writing the shared value at once.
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
        // Position 1 is the second built-in picture; the click goes to the image view inside the
        // row, not to the row itself.
        item(activity, 1).findViewById(R.id.panel_bg_item_image).performClick();
        // Advances the paused main looper's clock by 300 ms, so work the click posted with a delay
        // of up to that long also runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        // Type 100 comes with a resourceId, as in the delete test's fallback, while custom
        // pictures come back as 101 with a file name.
        assertEquals(100, chosen.type);
        assertEquals(R.drawable.panel_bg_default_pic_2, chosen.resourceId);
        Bitmap expected = BitmapFactory.decodeResource(app.getResources(), R.drawable.panel_bg_default_pic_2);
        // sameAs compares size, config and pixels, so the panel must show exactly the decoded
        // drawable.
        assertTrue(expected.sameAs(panelBackground()));
    }

    @Test
    public void anEmptyCustomSlotCropsAPictureWhichIsScaledSavedAndSelected() throws Exception {
        SelectBackgroundActivity activity = open();
        // Position 4 is the second custom slot (list index 1, read back below); because it is
        // empty, the click starts the cropper for a result instead of selecting anything.
        item(activity, 4).findViewById(R.id.panel_bg_item_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // receiveResult below matches the result to this request through the same intent, so the
        // code checked here is the one the picker's result handler sees.
        assertEquals(203, crop.requestCode);

        // The GPU's largest texture, which the cropper asks EGL for; Robolectric has no EGL.
        ReflectionHelpers.setStaticField(Class.forName("com.canhub.cropper.BitmapUtils"), "mMaxTextureSize", 4096);
        // The real cropper: its source chooser picks the gallery, which hands back a picture.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The gallery's answer: a 1080 x 2400 PNG written to the cache directory and handed back
        // as a file Uri.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request that the chooser started from inside the cropper, with the
        // file's Uri as the result data.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageView cropView = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
        // Polled rather than checked once, because the crop rectangle appears only after the
        // cropper has finished loading the picture.
        waitFor(() -> cropView.getCropRect() != null);
        shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        // Once the cropper finishes itself, its result code and intent are forwarded to the picker
        // as the answer to its original request.
        waitFor(cropper::isFinishing);
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Lets the picker finish handling the result (scaling, saving and selecting the picture)
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The new file's name is stored in custom slot 1, the slot that was clicked, and the file
        // lives under custom_bg in the cache directory.
        String name = AppPrefs.getPanelBackgroundCustomList(app, 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), "custom_bg/" + name).getPath());
        // The saved picture is 550 x 2560 rather than the source's 1080 x 2400, which shows it was
        // rescaled and not stored as cropped.
        assertEquals(550, saved.getWidth());
        assertEquals(2560, saved.getHeight());
        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        assertEquals(101, chosen.type);
        assertEquals(name, chosen.customFileName);
        assertTrue(saved.sameAs(panelBackground()));
    }

    @Test
    public void aFilledCustomSlotCanBeDeleted() throws Exception {
        // Fills custom slot 0 by hand: a picture file in the manager's custom directory, its name
        // stored under the custom list key with index 0 appended, and that picture saved as the
        // current background.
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
        // Position 3 is custom slot 0; its delete button is visible because the slot holds a
        // picture.
        View delete = item(activity, 3).findViewById(R.id.panel_bg_item_image_delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting the selected custom picture removes its file and falls back to the first
        // built-in picture as type 100.
        assertFalse(picture.exists());
        BackgroundItem chosen = PanelBackgroundManager.getInstance().loadBackground(app);
        assertEquals(100, chosen.type);
        assertEquals(R.drawable.panel_bg_default_pic_1, chosen.resourceId);
    }

    /**
     * setup takes the activity through create, start, resume and visible; the extra idle runs work
     * posted while starting, so the list is filled before a test looks at it.
     */
    private SelectBackgroundActivity open() {
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class,
                new Intent(app, SelectBackgroundActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row of the list at the position, scrolled into view. */
    private static View item(SelectBackgroundActivity activity, int position) {
        // RecyclerView creates holders only for rows it has laid out, so the row is scrolled to
        // and the looper idled first; otherwise findViewHolderForAdapterPosition returns null for
        // an off-screen row.
        RecyclerView list = activity.recyclerView;
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The picture the panel shows as its background, drawn from what the host got. */
    private Bitmap panelBackground() {
        // Renders the panel as the host would: cocktail 7 is enabled for the app's provider, an
        // update broadcast for that id makes the provider build its content, and the stored remote
        // views are inflated into a throwaway FrameLayout.
        SemCocktailBarManager host = SemCocktailBarManager.getInstance(app);
        ComponentName provider = new ComponentName(app, CocktailListAdapterProvider_FreeGG.class);
        host.enableCocktail(7, provider);
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.v2.action.COCKTAIL_UPDATE")
                .setComponent(provider).putExtra("cocktailIds", new int[] {7}));
        // A full second of looper time lets the provider's update, including any delayed work,
        // complete before the content is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = host.getContentView(7).apply(app, new FrameLayout(app));
        ImageView background = panel.findViewById(R.id.imgBackground);
        // A hidden background view fails the test here instead of at the drawable cast below.
        assertEquals(View.VISIBLE, background.getVisibility());
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }
}
