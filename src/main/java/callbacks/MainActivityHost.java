package callbacks;

import com.velnedor.controlcenter.activity.MainActivity;

import app.ui.OverflowPopup;

/**
 * Listener of MainActivity's overflow popup. MainMenuCallback reads activity to act on the chosen
 * menu item.
 */
public final class MainActivityHost implements OverflowPopup.PopupListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityHost(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }
}
