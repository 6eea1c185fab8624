/*
 * Keeps the edge panel's background choice in shared preferences and caches one decoded bitmap for
 * it. A background is either a custom PNG saved under the app cache directory (type 101) or one of
 * three bundled drawables chosen by index. saveCustomBackground writes the image and swaps the
 * stored file name for a panel. saveBackground records the chosen type and the file name or index.
 * loadBackground reads those preferences back and decodes only when the selection differs from the
 * cached bitmap, and the three current* fields form that cache, shared by every caller of the
 * single instance.
 */
package app.calvovo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import background.BackgroundItem;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PanelBackgroundManager {

    public static PanelBackgroundManager instance;

    // Default background resource ids
    public final int[] defaultBackgroundResIds = new int[]{
            R.drawable.panel_bg_default_pic_1,       // 0
            R.drawable.panel_bg_default_pic_2,       // 1
            R.drawable.panel_bg_default_pic_3        // 2
    };
    /**
     * Cache key for a custom background; it is set to null while a drawable is loaded, so
     * switching back to any custom file always decodes again.
     */
    public String currentCustomFileName = null;
    /**
     * The bitmap handed out by loadBackground; it is recycled when the selection changes, so an
     * item returned earlier then holds a bitmap that can no longer be drawn.
     */
    public Bitmap currentBitmap = null;
    /**
     * Index into defaultBackgroundResIds of the cached drawable, or -1 when no drawable is cached
     * or a custom file is in use.
     */
    public int currentResourceIndex = -1;

    public PanelBackgroundManager() {
    }

    public static String getCustomBackgroundDir(Context context) {
        // The directory is created with mkdir only when it does not exist yet; the returned path
        // is used both for writing and for reading background files.
        File dirCustomBackground = new File(context.getCacheDir(), "/custom_bg/");
        boolean exists = dirCustomBackground.exists();
        if (!exists && dirCustomBackground.mkdir()) {
            dirCustomBackground.mkdirs();
        }

        return dirCustomBackground.getPath();
    }

    public static String saveCustomBackground(Context context, Bitmap bitmap, int panelId) {
        
        FileOutputStream fos = null;
        boolean saveSuccessful = false;
        File targetFile = null;
        // The name is the current time in milliseconds, so each save gets a new file and the
        // previous one has to be deleted separately below.
        String targetFileName = String.valueOf(System.currentTimeMillis());
        String dirPath = getCustomBackgroundDir(context);
        
        if (bitmap != null) {
            targetFile = new File(dirPath, targetFileName);
            try {
                fos = new FileOutputStream(targetFile);
                // PNG is lossless, so the quality value 100 has no effect; saveSuccessful becomes
                // true whenever compress returns without throwing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                saveSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // Delete previous selected background
        if (saveSuccessful) {
            // Remove the old image if a previous cached image exists
            String prevImage = AppPrefs.getPanelBackgroundCustomList(context, panelId);
            // The previous file is deleted only after the new one is written, so a failed save
            // leaves the old background and its stored name in place.
            if (prevImage != null) {
                String prevCustomBackgroundDir = getCustomBackgroundDir(context);
                File prevImageFile = new File(prevCustomBackgroundDir, prevImage);
                if (prevImageFile.exists()) {
                    prevImageFile.delete();
                }
            }
            // Save the new background file name
            String key = context.getString(R.string.key_panel_background_custom_list) + panelId;
            // The key is the resource string with panelId appended, so each panel keeps its own
            // file name.
            AppPrefs.putSharedValue(context, key, targetFileName);
            // Return target filename
            return targetFileName;
        }
        // Reached when bitmap is null or writing threw; preferences and the old file are left
        // untouched.
        return null;
    }

    public final BackgroundItem loadBackground(Context context) {
        int backgroundType = AppPrefs.getSharedInt(context, context.getString(R.string.key_panel_background_image_type));
        // -1 is treated as no stored type and becomes 100, which takes the bundled-drawable branch
        // like any value other than 101.
        if (backgroundType == -1) {
            backgroundType = 100;
        }
        BackgroundItem backgroundItem = new BackgroundItem();
        backgroundItem.type = (backgroundType);
        if (backgroundItem.type == 101) {
            String savedCustomBackground = AppPrefs.getSharedString(context, context.getString(R.string.key_panel_background_image_custom));
            backgroundItem.customFileName = savedCustomBackground;
            // Filename differ with old file name - change to new one
            if (currentBitmap == null || !backgroundItem.customFileName.equals(currentCustomFileName)) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                String customBackgroundPath = getCustomBackgroundDir(context);
                String file = new File(customBackgroundPath, savedCustomBackground).getPath();
                currentBitmap = BitmapFactory.decodeFile(file);
                currentCustomFileName = backgroundItem.customFileName;
            }
            // Clearing the drawable index forces a decode the next time a drawable is selected,
            // even if it is the same index as before.
            currentResourceIndex = -1;
        } else {
            int index = AppPrefs.getSharedInt(context, context.getString(R.string.key_panel_background_image_resource));
            // A missing (-1) or too large index falls back to the first drawable, e.g. a stored 5
            // with three entries gives index 0.
            if (index == -1) {
                index = 0;
            }
            if (index >= defaultBackgroundResIds.length) {
                index = 0;
            }
            backgroundItem.resourceId = defaultBackgroundResIds[index];
            // Load default background resources
            int resId = backgroundItem.resourceId;
            // Same cache rule as the custom branch, keyed on the index instead of the file name.
            if (currentBitmap == null || index != currentResourceIndex) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                currentResourceIndex = index;
            }
            currentCustomFileName = null;
        }
        // Always assign to preloaded bitmap
        backgroundItem.bitmap = currentBitmap;
        return backgroundItem;
    }

    /**
     * Writes the type first; for 101 the file name is stored, otherwise the position of
     * item.resourceId in defaultBackgroundResIds. If resourceId matches no entry, no index is
     * written and loadBackground keeps using the one stored before.
     */
    public final void saveBackground(Context context, BackgroundItem item) {
        int type = item.type;
        AppPrefs.putSharedValue(context, context.getString(R.string.key_panel_background_image_type), Integer.valueOf(type));
        if (item.type == 101) {
            String fileName = item.customFileName;
            AppPrefs.putSharedValue(context, context.getString(R.string.key_panel_background_image_custom), new String(fileName));
        } else {
            int i = 0;
            while (i < defaultBackgroundResIds.length) {
                int resourceId = item.resourceId;
                int tableId = defaultBackgroundResIds[i];
                if (resourceId == tableId) {
                    AppPrefs.putSharedValue(context, context.getString(R.string.key_panel_background_image_resource), Integer.valueOf(i));
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object and
     * therefore the same bitmap cache.
     */
    public static PanelBackgroundManager getInstance() {
        if (instance == null) {
            instance = new PanelBackgroundManager();
        }
        return instance;
    }

}
