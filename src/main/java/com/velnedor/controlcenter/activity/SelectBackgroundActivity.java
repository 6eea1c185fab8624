/*
 * Lets the user pick the panel background and the panel text colour. onCreate restores the saved
 * text colour into two radio buttons, fills a horizontal list through BackgroundAdapter and keeps
 * the background stored at that moment in currentBackground. Tapping an empty custom slot records
 * the slot in selectedIndex and opens a crop screen under request code 203. onActivityResult
 * scales the crop to 550 by 2560, saves it through PanelBackgroundManager and puts it into that
 * slot of the list. onDestroy loads the stored background again and logs an analytics event only
 * when it differs from currentBackground.
 */
package com.velnedor.controlcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.control.settings.BackgroundTextColorCheckedListener;
import app.control.settings.SwitchCheckedListener;
import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelBackgroundManager;
import app.prefs.AppPrefs;

import analytics.Analytics;

import background.BackgroundAdapter;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.velnedor.controlcenter.freegg.R;

import androidx.appcompat.app.AppCompatActivity;

import background.BackgroundItem;

public class SelectBackgroundActivity extends AppCompatActivity {
    public final String TAG = "ControlCenter_SelectBackgroundActivity";

    public RadioButton lightTextRadio;
    public RadioButton darkTextRadio;

    public RecyclerView recyclerView;
    public BackgroundAdapter backgroundAdapter;

    /**
     * Background stored when the screen opened; onDestroy compares the stored background against
     * it so that an event is logged only for a change.
     */
    public BackgroundItem currentBackground = null;

    public static final int DEFAULT_INDEX = 0;
    /**
     * Custom slot chosen by the last tap, written by pickCustomBackground before the crop screen
     * starts and read back in onActivityResult to pick the saved file and the list position.
     */
    public int selectedIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceHelper.applySavedLanguage(getBaseContext());
        setContentView(R.layout.activity_select_background);
        setTitle(R.string.title_panel_background);
        DeviceHelper.applySystemBarsStyle(this, true, true);

        lightTextRadio = findViewById(R.id.radio_button_text_color_light);
        darkTextRadio = findViewById(R.id.radio_button_text_color_dark);

        lightTextRadio.setOnCheckedChangeListener(new BackgroundTextColorCheckedListener(this));
        darkTextRadio.setOnCheckedChangeListener(new SwitchCheckedListener(this, 1));

        int textColorIndex = AppPrefs.getSharedInt(this, "KEY_TEXT_COLOR_INDEX");
        // A negative stored index falls back to DEFAULT_INDEX; 0 then checks the light radio and
        // any other value, such as 1, checks the dark one. The listeners are attached first, so
        // this initial check also goes through them.
        if (textColorIndex < 0) textColorIndex = DEFAULT_INDEX;
        ((textColorIndex == 0) ? lightTextRadio : darkTextRadio).setChecked(true);

        recyclerView = findViewById(R.id.list_background);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        backgroundAdapter = new BackgroundAdapter(this, new BackgroundPickCallback(this) {
            @Override
            public void pickCustomBackground(int index) {
                selectedIndex = index;

                // Crop the picked image to the panel size
                CropImageOptions cropOptions = new CropImageOptions();
                // The 550:2560 ratio matches the size onActivityResult scales to, so that scaling
                // changes only the resolution and never the proportions.
                cropOptions.aspectRatioX = 550;
                cropOptions.aspectRatioY = 2560;
                cropOptions.fixAspectRatio = true;
                cropOptions.guidelines = CropImageView.Guidelines.ON;

                Intent intent = new Intent();
                intent.setClass(SelectBackgroundActivity.this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                // Request code 203 is the one onActivityResult checks for, and it reads the crop
                // result back from the "CROP_IMAGE_EXTRA_RESULT" extra.
                SelectBackgroundActivity.this.startActivityForResult(intent, 203);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(backgroundAdapter);
        backgroundAdapter.reload();

        currentBackground = PanelBackgroundManager.getInstance().loadBackground(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode);

        if (requestCode == 203) {
            try {
                // With RESULT_OK but no data, result is null and getUriContent throws inside the
                // try, so the exception is printed and the list stays as it was.
                CropImageView.CropResult result = data != null
                        ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
                // Any other result than RESULT_OK, such as a cancel, only reloads the
                // list.
                if (resultCode == RESULT_OK) {
                    Uri uri = result.getUriContent();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {
                        // Nearest-neighbour scaling (filter false) runs only when the size
                        // differs; for example a 1100 by 5120 crop is halved to 550 by 2560.
                        if (bitmap.getWidth() != 550 || bitmap.getHeight() != 2560) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, 550, 2560, false);
                        }

                        String path = PanelBackgroundManager.getInstance().saveCustomBackground(this, bitmap, selectedIndex);

                        BackgroundItem backgroundItem = new BackgroundItem();
                        // Type 101 is the value onDestroy treats as a custom background, and
                        // customFileName keeps the path returned by saveCustomBackground.
                        backgroundItem.type = 101;
                        backgroundItem.customFileName = path;
                        backgroundItem.bitmap = bitmap;

                        // The custom slots are the last three entries of the list
                        int position = backgroundAdapter.items.size() - 3 + selectedIndex;
                        // With 8 items and selectedIndex 2, position is 8 - 3 + 2 = 7, the last
                        // entry; the check skips the update only when selectedIndex is 3 or more.
                        if (position < backgroundAdapter.items.size()) {
                            backgroundAdapter.items.remove(position);
                            backgroundAdapter.items.add(position, backgroundItem);
                            backgroundAdapter.selectItem(backgroundAdapter.items.get(position));
                            backgroundAdapter.reload();
                        }
                    }
                } else {
                    backgroundAdapter.reload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDestroy() {
        Context applicationContext = getApplicationContext();
        BackgroundItem backgroundItem = PanelBackgroundManager.getInstance().loadBackground(applicationContext);

        // backgroundItem must not be null here, since equals is called on it.
        if (!backgroundItem.equals(currentBackground)) {
            String eventName = null;

            // Built-in backgrounds are matched by resource id against three defaults, the two
            // arrays pairing by index; for example panel_bg_default_pic_2 gives "event_bg_pics_2",
            // and any other id leaves eventName null so no event is logged.
            if (backgroundItem.type != 101) {
                int resourceId = backgroundItem.resourceId;

                int[] defaultBackgrounds = {
                        R.drawable.panel_bg_default_pic_1,
                        R.drawable.panel_bg_default_pic_2,
                        R.drawable.panel_bg_default_pic_3
                };

                String[] eventNames = {
                        "event_bg_pics_1",
                        "event_bg_pics_2",
                        "event_bg_pics_3"
                };

                for (int i = 0; i < 3; i++) {
                    if (resourceId == defaultBackgrounds[i]) {
                        eventName = eventNames[i];
                        break;
                    }
                }
            } else {
                eventName = "event_bg_pics_custom";
            }

            if (eventName != null) {
                Analytics.logEvent(applicationContext, eventName);
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button closes this screen, which in turn leads to onDestroy and its event
        // check.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the taps on empty custom slots from BackgroundAdapter and its click listeners.
     * pickCustomBackground gets the slot (0 to 2) that should receive the picked image.
     */
    public static abstract class BackgroundPickCallback implements BackgroundAdapter.PickListener {
        public final SelectBackgroundActivity activity;

        public BackgroundPickCallback(SelectBackgroundActivity activity) {
            this.activity = activity;
        }

        public abstract void pickCustomBackground(int slot);
    }
}
