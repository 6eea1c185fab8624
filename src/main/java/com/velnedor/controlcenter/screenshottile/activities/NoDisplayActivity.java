/*
 * Invisible activity that reads its intent, carries out at most one of three requests and finishes
 * at once. For a partial or full screenshot it first brings a running foreground service to the
 * foreground, or starts one, and then calls ScreenshotStarter. The floating button request toggles
 * a preference and refreshes or starts the accessibility service. createIntent builds the
 * screenshot request, and onNewIntent replaces the stored intent.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.App;
import com.velnedor.controlcenter.screenshottile.services.BasicForegroundService;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotTileService;

import screenshot.ScreenshotStarter;

public class NoDisplayActivity extends Activity
{
    public static final int DEFAULT_FLAG = 0;

    /**
     * The screenshot and floating button strings serve as both action and boolean extra key, while
     * the partial string is checked only as an extra.
     */
    public static final String EXTRA_SCREENSHOT = "com.velnedor.controlcenter.freegg.NoDisplayActivity.EXTRA_SCREENSHOT";
    public static final String EXTRA_PARTIAL = "com.velnedor.controlcenter.freegg.NoDisplayActivity.EXTRA_PARTIAL";
    public static final String EXTRA_FLOATING_BUTTON = "com.velnedor.controlcenter.freegg.NoDisplayActivity.EXTRA_FLOATING_BUTTON";

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action;
        if(intent != null)
        {
            action = intent.getAction();

            // Partial is checked first, so an intent carrying both the partial and screenshot
            // extras takes a partial screenshot.
            if(intent.getBooleanExtra(EXTRA_PARTIAL, false))
            {
                ScreenshotTileService service = ScreenshotTileService.instance;

                BasicForegroundService fService = BasicForegroundService.instance;

                // Order of preference: a live BasicForegroundService, then a live tile service. If
                // neither exists, one is started only on API 29 (Q) and later, and on older
                // versions the screenshot is requested with no foreground step.
                if(fService != null)
                {
                    fService.foreground();
                }
                else if(service != null)
                {
                    service.foreground();
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    BasicForegroundService.ServiceStarter.start(this);
                }

                // Passing true here and false in the full branch below is the only difference
                // between the two screenshot paths.
                ScreenshotStarter.takeScreenshot(this, true);
            }
            else if(intent.getBooleanExtra(EXTRA_SCREENSHOT, false) || (action != null && action.equals(EXTRA_SCREENSHOT)))
            {
                ScreenshotTileService service = ScreenshotTileService.instance;

                BasicForegroundService fService = BasicForegroundService.instance;

                if(fService != null)
                {
                    fService.foreground();
                }
                else if(service != null)
                {
                    service.foreground();
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    BasicForegroundService.ServiceStarter.start(this);
                }

                ScreenshotStarter.takeScreenshot(this, false);
            }
            else if((action != null && action.equals(EXTRA_FLOATING_BUTTON)) || intent.getBooleanExtra(EXTRA_FLOATING_BUTTON, false))
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    ScreenshotAccessibilityService service = ScreenshotAccessibilityService.instance;

                    // With the preference on and the service running, the button is updated and
                    // the preference turned off; with no service, the preference stays on and the
                    // service is only started. With it off, it is turned on first.
                    if(App.instance.prefManager.getFloatingButton())
                    {
                        if(service != null) {
                            service.updateFloatingButton(false);

                            App.instance.prefManager.setFloatingButton(false);
                        }
                        else ScreenshotAccessibilityService.AccessibilityServiceStarter.start(this);
                    }
                    else
                    {
                        App.instance.prefManager.setFloatingButton(true);

                        if(service != null) {
                            service.updateFloatingButton(false);
                        }
                        else
                        {
                            ScreenshotAccessibilityService.AccessibilityServiceStarter.start(this);
                        }
                    }

                }
                else
                {
                    // Below API 28 (P) the feature is reported as unsupported.
                    Toast.makeText(this, R.string.setting_floating_button_unsupported, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Reached in every path, including a null intent or one matching no branch.
        finish();
    }

    /**
     * With screenshot false, the intent has the extra set to false and no action. It matches no branch, so
     * the activity just finishes.
     */
    public static Intent createIntent(Context context, boolean screenshot)
    {
        Intent intent = new Intent(context, NoDisplayActivity.class);

        intent.putExtra(EXTRA_SCREENSHOT, screenshot);

        if(screenshot)
            intent.setAction(NoDisplayActivity.EXTRA_SCREENSHOT);

        return intent;
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        // Without setIntent, later getIntent calls would keep returning the intent the activity
        // was created with.
        setIntent(intent);
        super.onNewIntent(intent);
    }
}
