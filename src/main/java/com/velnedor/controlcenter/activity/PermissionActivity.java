/*
 * Requests one runtime permission, named by the first entry of a string-array extra, and then
 * closes. If the array is missing or empty, or the permission is not denied, the activity finishes
 * at once. Otherwise it requests the permission with code 1110 and stays open until
 * onRequestPermissionsResult. After a denial, when no rationale is due now and none was due at
 * request time, it opens the app's system details screen, then finishes. rationaleShown carries
 * the rationale state from the request to the result.
 */
package com.velnedor.controlcenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;


public class PermissionActivity extends Activity {
    /**
     * True only when, on API 31+, the system reported that a rationale should be shown at request
     * time.
     */
    public boolean rationaleShown = false;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Bundle data = getIntent().getExtras();
        String[] permissions =
                data.getStringArray("com.velnedor.controlcenter.freegg.KEY_PERMISSION");
        if (permissions != null && permissions.length > 0) {
            String permission = permissions[0];
            // Only the first permission in the array is checked and requested.
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                boolean shouldShowPermissionRationale =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
                // Both branches send the same request; only the rationaleShown flag differs.
                if (shouldShowPermissionRationale
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[] {
                                permission
                            },
                            1110);
                    rationaleShown = true;
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[] {
                                permission
                            },
                            1110);
                    rationaleShown = false;
                }
                // onRequestPermissionsResult finishes once the answer arrives.
                return;
            }
        }
        // Nothing to ask for: the screen closes at once.
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, for example from an interrupted request, skips straight to
        // finish.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // Permanently denied: send the user to the app's system settings
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                        && !rationaleShown) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri =
                            Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
        finish();
    }
}
