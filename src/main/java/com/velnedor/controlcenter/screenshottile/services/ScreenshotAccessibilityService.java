/*
 * Keeps a static handle to the connected accessibility service and manages one floating button
 * drawn as an accessibility overlay. updateFloatingButton posts to a main-thread handler, where
 * applyFloatingButton adds, shows or removes the button according to the floating-button
 * preference. Connecting makes the first call, and unbind or destroy removes the button. A tap
 * hides the button, waits, then starts a capture through ScreenshotStarter; with the native
 * setting on Android 9 and up, the button comes back after a second.
 */
package com.velnedor.controlcenter.screenshottile.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.App;

import screenshot.ScreenshotStarter;

/**
 * The accessibility service. The panel tiles use it for global actions (back, notifications,
 * quick settings, screenshot, lock screen); it also shows the floating screenshot button while the
 * setting for it is on.
 */
public class ScreenshotAccessibilityService extends AccessibilityService {
    /** The connected service; null while it is not connected. */
    public static ScreenshotAccessibilityService instance;

    /** Time for the hidden floating button to leave the screen before the capture starts. */
    private static final long HIDE_DELAY_MS = 200;
    /** Time the floating button stays hidden after a system screenshot. */
    private static final long NATIVE_HIDE_MS = 1_000;

    /**
     * All button work runs on the main thread through this handler, including the delayed steps
     * after a tap.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button floatingButton;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // The button appears as soon as the service connects, if the setting is on.
        updateFloatingButton(false);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeFloatingButton();
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        removeFloatingButton();
        // Cleared only if it still points here, so that a newer connected instance is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the floating button if the setting is on, else removes it. A button hidden for a
     * capture is shown again. With forceRedraw a shown button is added anew. The change is posted
     * to the main thread, so it sees the setting as the caller leaves it.
     */
    public void updateFloatingButton(boolean forceRedraw) {
        handler.post(() -> applyFloatingButton(forceRedraw));
    }

    private void applyFloatingButton(boolean forceRedraw) {
        // With the setting off, the button is removed, whether it was shown or hidden.
        if (!App.instance.prefManager.getFloatingButton()) {
            removeFloatingButton();
            return;
        }
        if (forceRedraw) {
            removeFloatingButton();
        }
        // An existing button is only made visible again, which undoes the hiding done by a tap.
        if (floatingButton != null) {
            floatingButton.setVisibility(View.VISIBLE);
            return;
        }

        Button button = new Button(this);
        button.setText(R.string.floating_button_text);
        button.setOnClickListener(v -> onFloatingButtonClick());

        // An accessibility overlay window needs no overlay permission; not being focusable keeps
        // keys and focus with the app below, and the gravity sets the button at the middle of the
        // end edge, which is the right edge in left-to-right layouts.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        getSystemService(WindowManager.class).addView(button, params);
        floatingButton = button;
    }

    private void removeFloatingButton() {
        if (floatingButton != null) {
            getSystemService(WindowManager.class).removeView(floatingButton);
            // Dropping the reference lets the next apply build a new button.
            floatingButton = null;
        }
    }

    /**
     * The button hides itself so that it is not in the picture. After a system screenshot it comes
     * back after a moment; after a capture by the app, TakeScreenshotActivity brings it back.
     */
    private void onFloatingButtonClick() {
        // The button is hidden first and the capture is delayed by HIDE_DELAY_MS, so the button
        // has left the screen when the picture is taken.
        floatingButton.setVisibility(View.GONE);
        handler.postDelayed(() -> {
            ScreenshotStarter.takeScreenshot(this, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && App.instance.prefManager.getUseNative()) {
                // Re-showing goes through updateFloatingButton, so it checks the setting again and
                // does nothing visible if the setting was turned off meanwhile.
                handler.postDelayed(() -> updateFloatingButton(false), NATIVE_HIDE_MS);
            }
        }, HIDE_DELAY_MS);
    }

    /**
     * An app cannot turn its accessibility service on itself: this opens the system's
     * accessibility settings, where the user does it.
     */
    public static final class AccessibilityServiceStarter {
        private AccessibilityServiceStarter() {
        }

        public static void start(Context context) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Needed because the context may not be an activity, and starting an activity from
            // outside one requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
