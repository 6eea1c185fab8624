/*
 * Restarts the screenshot flow and then finishes. On a fresh start, with no saved state, it brings
 * a foreground service up, stops any stored MediaProjection, resets the tile service and launches
 * NoDisplayActivity for a partial screenshot. A START_SERVICE action repeats the foreground step.
 * When the native accessibility path cannot be used, it requests screen capture permission through
 * the tile service.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;

import com.velnedor.controlcenter.screenshottile.App;
import com.velnedor.controlcenter.screenshottile.services.BasicForegroundService;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotTileService;

import androidx.appcompat.app.AppCompatActivity;

public final class SettingDialogActivity extends AppCompatActivity
{
    public static final int DEFAULT_FLAG = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skipped when the activity is recreated from saved state, so a recreated instance neither
        // stops the projection nor launches another partial screenshot.
        if(savedInstanceState == null)
        {
            BasicForegroundService bService = BasicForegroundService.instance;

            if (bService != null)
            {
                bService.foreground();
            }
            else
            {
                ScreenshotTileService service = ScreenshotTileService.instance;

                if (service != null)
                {
                    service.foreground();
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    BasicForegroundService.ServiceStarter.start(this);
                }
            }

            MediaProjection projection = App.mediaProjection;
            if (projection != null)
            {
                projection.stop();
            }

            ScreenshotTileService service = ScreenshotTileService.instance;
            if(service != null)
                service.reset();

            // The partial extra sends NoDisplayActivity into its partial branch, which runs the
            // same foreground step again before capturing.
            Intent intent = new Intent(this, NoDisplayActivity.class);
            intent.putExtra(NoDisplayActivity.EXTRA_PARTIAL, true);
            startActivity(intent);
        }

        Intent intent = getIntent();
        // This check runs whether or not saved state exists. The ternary yields null when there is
        // no intent, and calling equals on the literal keeps a null action from throwing.
        if("com.velnedor.controlcenter.freeggSettingDialogActivity.START_SERVICE".equals(intent != null ? intent.getAction() : null))
        {
            BasicForegroundService bService = BasicForegroundService.instance;

            if(bService != null)
            {
                bService.foreground();
            }
            else
            {
                ScreenshotTileService service = ScreenshotTileService.instance;

                if (service != null)
                {
                    service.foreground();
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    BasicForegroundService.ServiceStarter.start(this);
                }
            }
        }

        // Permission is requested when native screenshots cannot be used: below API 28, with the
        // native preference off, or with no running accessibility service. If the tile service is
        // not running, nothing is requested.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !App.instance.prefManager.getUseNative() || ScreenshotAccessibilityService.instance == null)
        {
            ScreenshotTileService service = ScreenshotTileService.instance;
            if(service != null)
                App.requestScreenshotPermission(this, service);
        }

        // Finishes in all cases, so the activity never stays open after onCreate.
        finish();
    }
}
