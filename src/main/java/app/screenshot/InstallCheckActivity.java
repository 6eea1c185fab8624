/*
 * On creation, on Android P or later and only while the stored launch count is zero, checks
 * whether the package's first-install time equals its last-update time. On a match, or if the
 * package lookup fails, it raises the launch count and stores true under the use-native
 * preference. onPause and onResume only delegate to the superclass.
 */
package app.screenshot;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.App;

import androidx.appcompat.app.AppCompatActivity;

import settings.SettingsStore;

public final class InstallCheckActivity extends AppCompatActivity {
    /**
     * A launch count equal to this value means no launch has been recorded yet.
     */
    public static final int NONE = 0;

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below P the check is skipped, so the preference is never written there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (App.instance.settings.getLaunchCount() == NONE) {
                // A fresh install has the same install and update time
                boolean newInstall = false;
                try {
                    newInstall = getPackageManager().getPackageInfo(getPackageName(), 0).
                            firstInstallTime ==
                            getPackageManager().getPackageInfo(getPackageName(), 0).
                                                       lastUpdateTime;
                } catch (
                        PackageManager.NameNotFoundException e) {
                    Log.e("Utils.kt", "Package not found", e);
                    // A missing package counts as a new install, while any other exception leaves
                    // newInstall false.
                    newInstall = true;
                } catch (Exception e) {
                    Log.e("Utils.kt", "Unexpected error in isNewAppInstallation()", e);
                }
                if (newInstall) {
                    // The count goes from 0 to 1, so later creations skip the whole check.
                    App.instance.settings.setLaunchCount(App.instance.settings.getLaunchCount() + 1);
                    SettingsStore settingsStore = App.instance.settings;
                    // apply() commits the preference asynchronously.
                    settingsStore.preferences.edit()
                                 .putBoolean(
                                         settingsStore.context.getString(R.string.pref_key_use_native),
                                         true
                                 )
                                 .apply();
                }
            }
        }
    }
}
