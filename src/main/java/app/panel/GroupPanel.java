package app.panel;

import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Panel made of child panels that render into one RemoteViews.
 */
public abstract class GroupPanel extends BasePanel {
    public final ArrayList<BasePanel> children = new ArrayList<>();

    @Override // app.panel.BasePanel
    public final BasePanel.PanelState resolveAction(Context panelBackground, String action) {
        PanelState tm = new PanelState(this, false);
        if (action.equalsIgnoreCase(clickAction)) {
            return createDefaultState(panelBackground);
        }
        if (action.equalsIgnoreCase(longClickAction)) {
            tm = createHiddenState(panelBackground);
            tm.locked = true;
            return tm;
        }
        Iterator<BasePanel> it = this.children.iterator();
        while (it.hasNext()) {
            tm = it.next().resolveAction(panelBackground, action);
            if (tm.enabled) {
                break;
            }
        }
        return tm;
    }

    @Override // app.panel.BasePanel
    public PanelState createDefaultState(Context context) {
        throw null;
    }

    @Override // app.panel.BasePanel
    public final void updateRemoteViews(Context panelBackground, RemoteViews remoteViews) {
        for (BasePanel next : this.children) {
            next.panelStyle = this.panelStyle;
            next.updateRemoteViews(panelBackground, remoteViews);
        }
    }

    public final void addChild(BasePanel basePanel) {
        this.children.add(basePanel);
    }
}
