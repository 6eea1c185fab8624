package callbacks;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result of MainActivity's POST_NOTIFICATIONS request. The app runs the same either way, so the
 * answer needs no action.
 */
public final class LauncherCallback implements ActivityResultCallback<Boolean> {
    public final int mode;

    public LauncherCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onActivityResult(Boolean granted) {
    }
}
