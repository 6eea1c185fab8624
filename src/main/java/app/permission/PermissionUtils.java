/*
 * Reports whether the app holds several special permissions (notification listener access, its
 * accessibility service, notification policy access, writing system settings) and opens the system
 * screens where the user grants some of them. Every method is static. Only the notification
 * listener check keeps state: a parsed copy of the secure setting, shared through
 * EnabledListenersCache and guarded by its lock. The accessibility check and the accessibility
 * screen opener both build the same "package/fully.qualified.Class" string for
 * ScreenshotAccessibilityService, so they refer to the same service entry.
 */
package app.permission;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import compat.EnabledListenersCache;

import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;
import com.velnedor.controlcenter.settings.music.NotificationListener;

import java.util.HashSet;

public final class PermissionUtils {

    public static final int NONE = 0;

    /**
     * On O_MR1 and later it asks NotificationManager about the NotificationListener component
     * directly. Otherwise, or when the manager is null, it parses the
     * enabled_notification_listeners secure setting and matches by package name only, ignoring
     * case.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                return notificationManager.isNotificationListenerAccessGranted(new ComponentName(context,
                        NotificationListener.class));
            }
        }
        // The value is a colon-separated list of flattened component names. When it is null, the
        // set already cached by an earlier call is reused unchanged.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        HashSet<String> packages;
        synchronized (EnabledListenersCache.lock) {
            // Re-parse the setting only when it changed since the last lookup.
            if (enabledListeners != null && !enabledListeners.equals(EnabledListenersCache.lastEnabledListeners)) {
                // The -1 limit keeps trailing empty entries, and those or malformed entries fail
                // unflattenFromString and are skipped; for example "a.b/.X:c.d/c.d.Y:" yields
                // {a.b, c.d}.
                String[] components = enabledListeners.split(":", -1);
                HashSet<String> packageNames = new HashSet<>(components.length);
                for (String component : components) {
                    ComponentName componentName = ComponentName.unflattenFromString(component);
                    if (componentName != null) {
                        packageNames.add(componentName.getPackageName());
                    }
                }
                // Both cache fields are written together under the lock so the cached set always
                // matches the string it was parsed from.
                EnabledListenersCache.enabledListenerPackages = packageNames;
                EnabledListenersCache.lastEnabledListeners = enabledListeners;
            }
            // Taking the reference inside the lock lets the loop below run without holding it;
            // this method replaces the set rather than changing it.
            packages = EnabledListenersCache.enabledListenerPackages;
        }
        if (packages != null) {
            for (String packageName : packages) {
                if (packageName != null && packageName.equalsIgnoreCase(context.getApplicationContext().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a vendor-specific accessibility action if something resolves it, else the standard
     * accessibility settings screen. The service's component string goes under the settings
     * fragment-argument key, both as a direct extra and inside the show-fragment-args bundle. If
     * starting throws, the standard screen is started again without those extras, and a failure
     * there propagates.
     */
    public static void openAccessibilityInstallService(Context context) {
        Intent intent = new Intent("com.samsung.accessibility.installed_service");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        Bundle args = new Bundle();
        String componentName = context.getPackageName() + "/" + ScreenshotAccessibilityService.class.getName();
        args.putString(":settings:fragment_args_key", componentName);
        intent.putExtra(":settings:fragment_args_key", componentName);
        intent.putExtra(":settings:show_fragment_args", args);
        boolean success;
        try {
            // NEW_TASK is required when the context is not an activity, for example a service.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            success = true;
        } catch (Exception e) {
            Log.e("b", "requestAccessibilityInstallServicePermission exception: " + e.toString());
            success = false;
        }
        if (!success) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED reads 1 and the enabled-services list contains
     * this app's service string, compared ignoring case. A missing ACCESSIBILITY_ENABLED setting
     * leaves the value at 0, so the result is false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String service = context.getPackageName() + "/" + ScreenshotAccessibilityService.class.getName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("b", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("b", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            Log.v("b", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringColonSplitter.setString(settingValue);
                while (stringColonSplitter.hasNext()) {
                    String enabledService = stringColonSplitter.next();
                    Log.v("b", "-------------- > enabledService :: " + enabledService);
                    if (enabledService.equalsIgnoreCase(service)) {
                        Log.v("b", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("b", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }

    public static boolean isNotificationPolicyGranted(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Below M this reports false without checking anything.
     */
    public static boolean canWriteSettings(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context.getApplicationContext());
        }
        return false;
    }

    /**
     * Opens the Do Not Disturb access screen only when the device SDK level is at least the
     * caller-supplied version; otherwise it does nothing.
     */
    public static void openNotificationPolicySettings(Context context, int version) {
        if (android.os.Build.VERSION.SDK_INT >= version) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }
}
