/*
 * Groups child panels under one tile: the group's own click and long-click actions give its
 * default and hidden states. Any other action goes to each child in order until one returns an
 * enabled state. Rendering copies the group's panelStyle to every child before each child updates
 * the shared views.
 */
package app.panel;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class GroupPanel extends BasePanel {
    public final ArrayList<BasePanel> children = new ArrayList<>();

    @Override // app.panel.BasePanel
    public final BasePanel.PanelState resolveAction(Context context, String action) {
        // With no children, or no enabled result, the last child's disabled state is returned, or
        // this one if there are no children.
        PanelState state = new PanelState(this, false);
        if (action.equalsIgnoreCase(clickAction)) {
            return createDefaultState(context);
        }
        if (action.equalsIgnoreCase(longClickAction)) {
            state = createHiddenState(context);
            state.longPressed = true;
            return state;
        }
        Iterator<BasePanel> it = this.children.iterator();
        while (it.hasNext()) {
            state = it.next().resolveAction(context, action);
            if (state.enabled) {
                break;
            }
        }
        return state;
    }

    @Override // app.panel.BasePanel
    public PanelState createDefaultState(Context context) {
        throw null;
    }

    @Override // app.panel.BasePanel
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        for (BasePanel next : this.children) {
            // Children draw into the group's views, so they take its style here before updating.
            next.panelStyle = this.panelStyle;
            next.updateRemoteViews(context, remoteViews);
        }
    }

    public final void addChild(BasePanel basePanel) {
        this.children.add(basePanel);
    }
}
