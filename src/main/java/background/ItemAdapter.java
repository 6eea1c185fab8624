/*
 * Lists the panel's controls for editing, with a DIV_ID row separating them. getCount works out
 * where the first and second panel pages end by adding each item's span against the panel's slot
 * count. getView uses those ends, together with dividerPosition (recorded when the divider row is
 * drawn), to choose add or remove icons, dim overflow items and show page-break frames. getView
 * therefore relies on getCount having run, and rows drawn before the divider use whatever
 * dividerPosition held before.
 */
package background;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.PanelController;
import panel2.PanelViews;
import app.panel.BasePanel.SettingType;
import app.panel.ItemModel;
import app.prefs.AppPrefs;

import java.util.ArrayList;

public final class ItemAdapter extends ArrayAdapter<ItemModel> {
    public final ArrayList<ItemModel> items;
    public final int layoutId;
    public final Context context;
    /**
     * 100 is the start value for all three bounds until getCount or getView sets them.
     */
    public int firstPageEnd=100;
    public int secondPageEnd=100;
    public int dividerPosition=100;

    public ItemAdapter(Context context, int layoutId, ArrayList<ItemModel> items) {
        super(context, layoutId, items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Besides the count, this recomputes firstPageEnd and secondPageEnd, and getView reads
     * both. In list mode, both reset to 100.
     */
    @Override public int getCount() {
        Log.d("ItemAdapterNew", "getCount");
        int count = items != null ? items.size() : 0;
        if (AppPrefs.isPanelTypeList(context)) {
            secondPageEnd = 100;
            firstPageEnd = 100;
            return count;
        }
        // This is the page capacity in span units, and both passes below compare the running span
        // against it.
        int panelSlots = PanelViews.getPanelSlots(context);
        int index = 0;
        int span = 0;
        // The loop stops at the first item whose span would push the total past panelSlots. For
        // example, with 4 slots and spans 1, 1, 2, 1, index 2 brings the total to 4, and index 3
        // makes it 5, so firstPageEnd is 3.
        for(;index <items.size();) {
            span = span+items.get(index).span;
            if(span>panelSlots) {
                break;
            }
            // two halfWidth items in a row are counted as one slot
            if((items.get(index).halfWidth)&&(index+1<items.size())) {
                if(items.get(index+1).halfWidth) {
                    // Only the first item's span of a half-width pair is added, and the second is
                    // skipped. So two half-width items of span 1 use one unit between them.
                    index++;
                }
            }
            index++;
        }
        // firstPageEnd is the first item that does not fit the first page, or items.size() if
        // everything fits.
        firstPageEnd = index;
        index = firstPageEnd;
        span = 0;
        // The second pass fills the next page from there. With 4 slots and 10 single-span items,
        // secondPageEnd is 8.
        for(;index<items.size();) {
            span += items.get(index).span;
            if(span>panelSlots) {
                break;
            } else if(!(!(items.get(index).halfWidth)||!(index+1<items.size()))&&items.get(index+1).halfWidth) {
                index++;
            }
            index++;
        }
        secondPageEnd = index;
        return count;
    }

    /**
     * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    public static final class ViewHolder {
        public TextView nameText;
        public ImageView iconImage;
        public TextView moreText;
        public ImageView moveButton;
        public LinearLayout contentLayout;
        public ImageView removeButton;
        public FrameLayout dividerFrame;
        public ImageView proButton;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder viewHolder;
        Log.d("ItemAdapterNew","getView: "+position);
        if (view == null) {
            // A new row is inflated only when there is no recycled view, and otherwise the holder
            // comes back from the tag.
            view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.txt_Name);
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.img_avatar);
            viewHolder.moreText = (TextView) view.findViewById(R.id.txtMore);
            viewHolder.moveButton = (ImageView) view.findViewById(R.id.btn_move);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.layoutContent);
            viewHolder.removeButton = (ImageView) view.findViewById(R.id.btn_remove);
            viewHolder.dividerFrame = (FrameLayout) view.findViewById(R.id.divpaeg);
            viewHolder.proButton = (ImageView) view.findViewById(R.id.btn_pro);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null item leaves a recycled row showing whatever it was last bound to.
        if (items != null && position >= 0 && position <= items.size() && items.get(position) != null) {
            ItemModel item = items.get(position);
            boolean needsSystemAccess = false;
            // These four controls get " (**)" appended to their title.
            if (item.type == SettingType.SETTING_LOCATION || item.type == SettingType.SETTING_MOBILE_DATA || item.type == SettingType.SETTING_NFC || item.type == SettingType.SETTING_POWERSAVING) {
                needsSystemAccess = true;
            }
            if (item.type == SettingType.DIV_ID) {
                // Rows drawn after this one treat themselves as below the divider. They show the
                // add icon and have no move handle.
                dividerPosition = position;
                viewHolder.contentLayout.setVisibility(View.GONE);
                viewHolder.moreText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentLayout.setVisibility(View.VISIBLE);
                viewHolder.moreText.setVisibility(View.GONE);
                if (PanelController.getInstance(context).isPremiumControl(item.type)) {
                    // The pro badge uses INVISIBLE rather than GONE, so the row keeps the same
                    // layout either way.
                    viewHolder.proButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.proButton.setVisibility(View.INVISIBLE);
                }
                if (position > dividerPosition) {
                    viewHolder.removeButton.setImageResource(R.drawable.ic_add_blue);
                    viewHolder.moveButton.setVisibility(View.GONE);
                } else {
                    viewHolder.removeButton.setImageResource(R.drawable.ic_remove);
                    viewHolder.moveButton.setVisibility(View.VISIBLE);
                }
                if (needsSystemAccess) {
                    viewHolder.nameText.setText(getContext().getString(item.titleRes)+ " (**)");
                } else {
                    viewHolder.nameText.setText(item.titleRes);
                }
                // The icon set follows the panel style preference.
                int icon = AppPrefs.isPanelStyleIos(context) ? item.iconRes : item.iconResOneUi;
                viewHolder.iconImage.setImageResource(icon);
                // items above the divider that no longer fit on the panel are dimmed
                if (position > dividerPosition || position < secondPageEnd) {
                    // For example, with secondPageEnd 8 and the divider at 12, rows 8 to 11 are
                    // dimmed to 0.3.
                    viewHolder.contentLayout.setAlpha(1.0f);
                } else {
                    viewHolder.contentLayout.setAlpha(0.3f);
                }
            }
            // The divider frame shows only above the divider row, and only at firstPageEnd or
            // secondPageEnd, which marks the page boundaries.
            if (position >= dividerPosition || !(position == firstPageEnd || position == secondPageEnd)) {
                viewHolder.dividerFrame.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dividerFrame.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
