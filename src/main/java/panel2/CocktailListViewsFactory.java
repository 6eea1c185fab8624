/*
 * Supplies the rows of the list panel to the host's RemoteViewsService. onDataSetChanged rebuilds
 * the row list from the controller's tiles, and getCount and getViewAt then read that list by
 * position. Two consecutive half-width tiles form one row; any other tile stands alone. getViewAt
 * returns a full-width tile's own views directly. A half-width row goes into a double layout with
 * a spacer, and an empty layout fills the right slot when the tile has no partner.
 */
package panel2;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.calvovo.util.PanelController;
import app.panel.BasePanel;
import app.prefs.SettingItems;

import com.velnedor.controlcenter.freegg.R;

import java.util.ArrayList;

/**
 * Rows of the list panel (layoutList). Each row is one tile, except that two half-width tiles in a
 * row are paired the way PanelViews.buildPagedPanel pairs them. Taps come back through the
 * fill-in intents BasePanel sets in list mode.
 */
public class CocktailListViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Root layouts a row can have: panel_item_double_setting, the four
     * panel_dynamic_item_double_* layouts, the two music, the four volume/brightness and the two
     * connections layouts.
     */
    private static final int VIEW_TYPE_COUNT = 13;

    private final Context context;
    /**
     * One or two tiles per entry; rebuilt on every onDataSetChanged and indexed by list position.
     */
    private final ArrayList<BasePanel[]> rows = new ArrayList<>();

    public CocktailListViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    /** Takes the tiles the same way buildPagedPanel does: cached on the controller or fresh. */
    @Override
    public void onDataSetChanged() {
        PanelController controller = PanelController.getInstance(context);
        ArrayList<BasePanel> panels;
        // With caching off, fresh tiles are built on every refresh; with caching on, the
        // controller's list is loaded once and then shared.
        if (!controller.cacheEnabled) {
            panels = SettingItems.createSettingItems(context);
        } else {
            if (controller.panels == null) {
                controller.loadPanels(context);
            }
            panels = controller.panels;
        }
        rows.clear();
        // Example: tiles half, half, full, half give rows [half, half], [full], [half]; the last
        // half-width tile has no partner.
        for (int i = 0; i < panels.size(); i++) {
            BasePanel panel = panels.get(i);
            if (panel.halfWidth && i + 1 < panels.size() && panels.get(i + 1).halfWidth) {
                rows.add(new BasePanel[] {panel, panels.get(i + 1)});
                // Skips the partner so it is not placed a second time.
                i++;
            } else {
                rows.add(new BasePanel[] {panel});
            }
        }
    }

    @Override
    public void onDestroy() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        BasePanel[] row = rows.get(position);
        // Full-width tiles get position 3 and the halves get 1 and 2; these are the values
        // getRemoteViews receives.
        if (!row[0].halfWidth) {
            return clickable(row[0], 3);
        }
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, R.layout.panel_item_double_setting);
        // Cleared first so the three children added below are the only ones in the layout.
        views.removeAllViews(R.id.double_layout);
        views.addView(R.id.double_layout, clickable(row[0], 1));
        views.addView(R.id.double_layout,
                new RemoteViews(packageName, R.layout.panel_item_margin_vertical));
        // A lone half-width tile keeps its half width beside an empty slot.
        views.addView(R.id.double_layout, row.length > 1 ? clickable(row[1], 2)
                : new RemoteViews(packageName, R.layout.panel_dynamic_item_single_empty));
        return views;
    }

    /** The tile's views with its click, which in list mode is a fill-in intent for the template. */
    private RemoteViews clickable(BasePanel panel, int position) {
        RemoteViews views = panel.getRemoteViews(context, position);
        panel.applyClick(context, views);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and not stable, since a tile's row changes whenever the pairing
        // changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
