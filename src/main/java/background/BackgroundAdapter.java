/*
 * Feeds a RecyclerView with background choices: the built-in drawables first (type 100), then
 * three custom slots backed by image files (type 101). reload builds the list and takes the
 * current selection from PanelBackgroundManager. onBindViewHolder draws each row's image, delete
 * button and radio state, and attaches click listeners that hold this adapter and the row's
 * position. A tap selects through selectWithDelay, which posts a DelayedAction 300 ms later.
 * selectItem saves the choice and redraws the list.
 */
package background;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.controlcenter.activity.SelectBackgroundActivity.BackgroundPickCallback;
import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.PanelBackgroundManager;
import app.prefs.AppPrefs;

import background.BackgroundItem;

import util.DelayedAction;

import java.io.File;
import java.util.ArrayList;

public final class BackgroundAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Replaced as a whole by reload. The last three entries are always the custom slots, and the
     * listeners rely on that when they turn a position into a slot index with position - size + 3.
     */
    public ArrayList<BackgroundItem> items;
    /**
     * Holds the BackgroundPickCallback given to the constructor. The listeners cast it back to
     * that type to reach pickCustomBackground.
     */
    public final PickListener listener;
    public final PanelBackgroundManager backgroundManager;
    /**
     * Set by reload from the manager and by selectItem. Rows are matched against it with equals to
     * decide which radio button is checked.
     */
    public BackgroundItem selected;

    public interface PickListener {
    }

    /**
     * Caches the image, radio and delete views of one item_select_background row.
     */
    public static final class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public final Button deleteButton;
        public final ImageButton imageButton;
        public final RadioButton radioButton;

        public BackgroundViewHolder(View view) {
            super(view);
            this.imageButton = view.findViewById(R.id.panel_bg_item_image);
            this.radioButton = view.findViewById(R.id.panel_bg_item_radio_btn);
            this.deleteButton = view.findViewById(R.id.panel_bg_item_image_delete_btn);
        }
    }

    public BackgroundAdapter(Context context, BackgroundPickCallback backgroundPickCallback) {
        this.context = context;
        this.listener = backgroundPickCallback;
        this.backgroundManager = PanelBackgroundManager.getInstance();
        // Building the list here means items is non-null before getItemCount is first called.
        reload();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_background, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder backgroundViewHolder = (BackgroundViewHolder) holder;
        Button button = backgroundViewHolder.deleteButton;
        // Positions outside the list skip the view setup but still get click listeners below.
        if (position < items.size()) {
            // A custom slot with a null bitmap is empty, either because no file name is stored or
            // because the file could not be decoded, so it shows the add icon instead.
            if (items.get(position).type == 101) {
                if (items.get(position).bitmap != null) {
                    backgroundViewHolder.imageButton.setImageBitmap(items.get(position).bitmap);
                    // Delete shows only on a filled custom slot,
                    // and INVISIBLE keeps its layout space.
                    button.setVisibility(View.VISIBLE);
                    // The listener keeps the position from bind time, and a later reload or rebind
                    // replaces it.
                    button.setOnClickListener(new DeleteClickListener(this, position));
                } else {
                    backgroundViewHolder.imageButton.setImageResource(R.drawable.panel_bg_add);
                    button.setVisibility(View.INVISIBLE);
                }
            } else {
                // Built-in rows never show delete, and INVISIBLE keeps the row layout the same as
                // on custom rows.
                backgroundViewHolder.imageButton.setImageBitmap(items.get(position).bitmap);
                button.setVisibility(View.INVISIBLE);
            }
            if (items.get(position).equals(this.selected)) {
                backgroundViewHolder.radioButton.setChecked(true);
            } else {
                backgroundViewHolder.radioButton.setChecked(false);
            }
        }
        backgroundViewHolder.imageButton.setOnClickListener(new ImageClickListener(this, position));
        backgroundViewHolder.radioButton.setOnClickListener(new RadioClickListener(this, position));
    }

    public final void selectWithDelay(BackgroundItem backgroundItem) {
        // The new Handler posts on the calling thread's looper, so this must be called from a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new DelayedAction(this, 5, backgroundItem), 300);
    }

    /**
     * Makes the item the selected background: it is saved for the panel and the list is redrawn
     * so that its radio button shows checked.
     */
    public final void selectItem(BackgroundItem backgroundItem) {
        this.selected = backgroundItem;
        this.backgroundManager.saveBackground(this.context, backgroundItem);
        notifyDataSetChanged();
    }

    // Rebuilds the list: the built-in backgrounds followed by the three custom slots.
    public final void reload() {
        // The old list is emptied in place, and the field points at the new list only at the end
        // of the method.
        ArrayList<BackgroundItem> oldItems = this.items;
        if (oldItems != null) {
            oldItems.clear();
        }
        ArrayList<BackgroundItem> newItems = new ArrayList<>();
        int i = 0;
        while (true) {
            int[] resIds = backgroundManager.defaultBackgroundResIds;
            if (i >= resIds.length) {
                break;
            }
            BackgroundItem backgroundItem = new BackgroundItem();
            backgroundItem.type = 100;
            backgroundItem.resourceId = resIds[i];
            // Every reload decodes each built-in drawable into a fresh bitmap.
            backgroundItem.bitmap = BitmapFactory.decodeResource(this.context.getResources(), resIds[i]);
            newItems.add(backgroundItem);
            i++;
        }
        for (int slot = 0; slot < 3; slot++) {
            // Slots 0 to 2 are read from prefs. A null name leaves the bitmap null, so the slot
            // draws as empty.
            String fileName = AppPrefs.getPanelBackgroundCustomList(context, slot);
            BackgroundItem customItem = new BackgroundItem();
            customItem.type = 101;
            customItem.customFileName = fileName;
            if (fileName != null) {
                customItem.bitmap = BitmapFactory.decodeFile(new File(PanelBackgroundManager.getCustomBackgroundDir(context), fileName).getPath());
            }
            newItems.add(customItem);
        }
        this.items = newItems;
        // The selection comes from the manager's saved state, not from the items just built.
        this.selected = backgroundManager.loadBackground(this.context);
    }
}
