/*
 * Static helpers that open store, settings, gallery, mail and web screens, read install and device
 * details, style the system bars, apply a saved app language, and gate features on a license
 * check. Store links and the license rules come from the remote values of the ProUpgradeConfig
 * singleton, read after ensureConfigured(), with built-in fallbacks when that call throws or
 * returns no values. Several helpers share one flow: they learn the installer through
 * getInstallerPackageName, and the edge panel checks all first read the cocktail bar service's
 * major version.
 */
package app.calvovo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import android.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;


import remoteconfig.ConfigValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceHelper {

    /**
     * Returns true once any attempt starts an activity. The remote URL goes through openUrl first;
     * if that throws, it retries with an http Play link and then a market: link on the same
     * intent, and returns false only when both throw.
     */
    public static boolean openPlayStore(Context context) {
        final String DEFAULT_PLAY_STORE_PRO_URL = "https://play.google.com/store/apps/details?id=com.velnedor.controlcenter";
        String playStoreProUrl;
        // A config error or absent values falls back to the built-in link, so an outage still
        // opens a store page.
        ProUpgradeConfig config = ProUpgradeConfig.getInstance();
        try {
            config.ensureConfigured();
            ConfigValues values = config.remoteConfig;
            if (values != null) {
                playStoreProUrl = values.getString("play_store_pro_url");
            } else {
                playStoreProUrl = DEFAULT_PLAY_STORE_PRO_URL;
            }
        } catch (Exception e) {
            playStoreProUrl = DEFAULT_PLAY_STORE_PRO_URL;
        }

        if (openUrl(context, playStoreProUrl)) {
            return true;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // CLEAR_TASK takes effect only together with NEW_TASK, and it clears the task the store
        // activity opens in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.velnedor.controlcenter"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                intent.setData(Uri.parse("market://details?id=com.velnedor.controlcenter"));
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * The store is chosen by installer: a package name containing the Galaxy Store id gets the
     * Galaxy link, while any other installer, or null, goes to openPlayStore. The Galaxy branch
     * ignores openUrl's result and has no further fallback.
     */
    public static void openStore(Context context) {
        String installer = DeviceHelper.getInstallerPackageName(context);
        if (installer != null && installer.contains("android.app.samsungapps")) {
            final String DEFAULT_GALAXY_STORE_PRO_URL = "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
            String proUrl;
            ProUpgradeConfig config = ProUpgradeConfig.getInstance();
            try {
                config.ensureConfigured();
                ConfigValues values = config.remoteConfig;
                if (values != null) {
                    proUrl = values.getString("galaxy_store_pro_url");
                } else {
                    proUrl = DEFAULT_GALAXY_STORE_PRO_URL;
                }
            } catch (Exception e) {
                proUrl = DEFAULT_GALAXY_STORE_PRO_URL;
            }
            openUrl(context, proUrl);
            return;
        }
        openPlayStore(context);
    }

    /**
     * Returns null when the package manager is missing, no installer is recorded, or a lookup
     * throws, since exceptions are only printed.
     */
    public static String getInstallerPackageName(Context context) {
        String installer = null;
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // On API 30 and up, InstallSourceInfo is asked first; if it yields null, the older
                // getInstallerPackageName call is still tried, which is also the only path on
                // earlier releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                    if (installSourceInfo != null) {
                        installer = installSourceInfo.getInstallingPackageName();
                    }
                }
                if (installer == null) {
                    installer = packageManager.getInstallerPackageName(packageName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return installer;
    }

    /**
     * Light mode sets the light status bar flag (dark icons), and dark mode clears it. The
     * navigation bar flag changes only when darkNavigationIcons is true. All flags and colors are
     * applied at the end, in one pass.
     */
    public static void applySystemBarsStyle(Activity act, boolean darkNavigationIcons, boolean appBarStyle) {
        Window window = act.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        if (decor == null) {
            return;
        }

        // Starts from the current visibility flags so that bits this method does not touch are
        // kept.
        int flagsVisibility = decor.getSystemUiVisibility();
        int statusBarColor;
        int navColor;

        if (DeviceHelper.isDarkMode(act)) {
            int flags = flagsVisibility;
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkNavigationIcons) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            flagsVisibility = flags;
            statusBarColor = act.getColor(R.color.default_background_dark);
            navColor = Color.parseColor("#000000");
        } else {
            int flags = flagsVisibility;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (darkNavigationIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            flagsVisibility = flags;
            statusBarColor = act.getColor(R.color.default_background_light);
            navColor = Color.parseColor("#FAFAFA");
        }

        // Only AppCompat activities with a support action bar are restyled; others just get the
        // bar colors.
        if (appBarStyle && act instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) act).getSupportActionBar();
            if (actionBar != null) {
                // Zero elevation and the same background color as the status bar make the action
                // bar blend into it.
                actionBar.setElevation(
                        0.0f
                );
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(
                                DeviceHelper.isDarkMode(act) ?
                                        act.getColor(R.color.default_background_dark) :
                                        act.getColor(R.color.default_background_light)
                        )
                );
            }
        }

        decor.setSystemUiVisibility(flagsVisibility);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navColor);
    }

    /**
     * Reads the language from the default shared preferences file. Both a missing entry and the
     * stored "auto" value become the device language, and a null device language leaves the locale
     * unchanged, because setAppLocale returns early.
     */
    public static void applySavedLanguage(Context context) {
        String languageKey = context.getString(R.string.key_language);
        SharedPreferences preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        String defValue = context.getString(R.string.language_value_auto);
        String languageValue = preferences.getString(languageKey, defValue);

        String language = languageValue;
        if (language == null || language.equals(context.getString(R.string.language_value_auto))) {
            language = getSystemLanguage();
        }
        setAppLocale(context, language);
    }

    /**
     * Returns true whenever enable_check_license is false or cannot be read. When it is on, the
     * device passes if its ANDROID_ID matches an entry in serial_valid, ignoring case, or if its
     * installer package name contains an entry of package_valid_contains; any other outcome is
     * false.
     */
    public static boolean isLicenseValid(Context context) {
        ProUpgradeConfig config = ProUpgradeConfig.getInstance();
        boolean enabled;
        try {
            config.ensureConfigured();
            ConfigValues values = config.remoteConfig;
            if (values != null) {
                enabled = values.getBoolean("enable_check_license");
            } else {
                enabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        // Config is fetched and ensured a second time here. If that call throws, checkLicenseInfo
        // stays null and no rule can match.
        if (enabled) {
            String checkLicenseInfo = null;
            config = ProUpgradeConfig.getInstance();
            boolean configured;
            try {
                config.ensureConfigured();
                configured = true;
            } catch (Exception e) {
                e.printStackTrace();
                configured = false;
            }
            ConfigValues values = config.remoteConfig;
            if (configured && values != null) {
                checkLicenseInfo = values.getString("check_license_info");
            }
            JSONObject settings = null;
            try {
                settings = new JSONObject(checkLicenseInfo);
                // getJSONArray throws JSONException when a key is missing. So without
                // serial_valid, the installer test is skipped and the result is false.
                JSONArray validSerialArray = settings.getJSONArray("serial_valid");
                if (validSerialArray != null) {
                    if (validSerialArray.length() > 0) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        for (int i = 0; i < validSerialArray.length(); i++) {
                            String serialValue = validSerialArray.getString(i);
                            if (serialValue != null && serialValue.equalsIgnoreCase(androidId)) {
                                return true;
                            }
                        }
                    }
                }
                // With no known installer the package rule cannot match, so the check fails at
                // once, even if the list is present.
                String packageName = getInstallerPackageName(context);
                if (packageName == null) {
                    return false;
                }
                JSONArray validContains = settings.getJSONArray("package_valid_contains");
                if (validContains != null) {
                    if (validContains.length() > 0) {
                        for (int i = 0; i < validContains.length(); i++) {
                            String containValue = validContains.getString(i);
                            // The match is a substring test: an entry such as "vending" matches
                            // any installer name that contains it.
                            if (containValue != null && packageName.contains(containValue)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * The mailto: selector limits resolution to mail apps, while the ACTION_SEND intent carries
     * the address and a subject set to the app name. When no app resolves, nothing happens and no
     * error is shown.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@team.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

        emailIntent.setSelector(selectorIntent);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
    }

    /**
     * Returns an empty string for an unknown package or any other failure, including the cast of
     * the label to String.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return (String) pm.getApplicationLabel(info);
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Returns the leading number of the cocktail bar service's versionName, for example 12 for
     * "12.3.0". It returns 0 when the package is absent, the name is null, or the first segment is
     * not numeric, and callers treat 0 as unknown.
     */
    public static int getCocktailServiceMajorVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.samsung.android.app.cocktailbarservice", 0);
            if (pInfo == null) {
                return 0;
            }
            if (pInfo.versionName == null) {
                return 0;
            }
            String[] nameParts = pInfo.versionName.split("\\.");
            try {
                return Integer.parseInt(nameParts[0]);
            } catch (Exception ignored) {

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Real size covers the whole display, including areas taken by system bars.
     */
    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Any non-positive dimension from the real size falls back to the resource display metrics,
     * one axis at a time.
     */
    public static Point getScreenSize(Context context) {
        Point size = getRealDisplaySize(context);
        if (size.x <= 0)
            size.x = context.getResources().getDisplayMetrics().widthPixels;
        if (size.y <= 0)
            size.y = context.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    /**
     * Reads Resources.getSystem() rather than app resources, so it gives the device language even
     * after setAppLocale has changed the app's locale.
     */
    public static String getSystemLanguage() {
        if (Resources.getSystem().getConfiguration().getLocales().size() > 0) {
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDarkMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the explicit edge panel settings component and returns true only if at least one
     * match is exported. Another app cannot start an activity that is not exported.
     */
    public static boolean isEdgePanelsAvailable(Context context) {
        Intent settingsIntent = new Intent();
        settingsIntent.setClassName("com.samsung.android.app.cocktailbarservice", "com.samsung.android.app.cocktailbarservice.cocktailsettings.EdgePanels");

        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            boolean exported = false;
            for (ResolveInfo resolveInfo : activities) {
                if (resolveInfo.activityInfo.exported) {
                    exported = true;
                    break;
                }
            }
            return exported;
        }
        return false;
    }

    /**
     * A known service version decides the result on its own: 7 or higher passes. Otherwise the
     * device must report the Samsung experience feature and a platform major of exactly 3; for
     * example, a field value of 123000 gives 33000, and 33000 / 10000 = 3.
     */
    public static boolean supportsEdgePanelsLegacy(Context context) {
        int version = getCocktailServiceMajorVersion(context);
        if (version > 0)
            return version >= 7;

        if (!isSamsungExperienceDevice(context.getApplicationContext())) {
            return false;
        }

        try {
            // Samsung platform version, offset by 90000 and counted in steps of 10000 per major release
            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            // Reading the static field passes null as the instance. Devices without the field
            // throw NoSuchFieldException, which leads to false.
            int semPlatformInt = field.getInt(null) - 90000;
            if (semPlatformInt < 0) {
                return false;
            }

            if (semPlatformInt / 10000 != 3) {
                return false;
            }
            return true;

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as supportsEdgePanelsLegacy, but a known version needs 13 or higher. Without a
     * known version, the platform major must be at least 4; for example, 130000 gives 40000, and
     * 40000 / 10000 = 4.
     */
    public static boolean supportsEdgePanels(Context context) {
        int version = getCocktailServiceMajorVersion(context);
        if (version > 0)
            return version >= 13;

        if (!isSamsungExperienceDevice(context.getApplicationContext())) {
            return false;
        }

        try {
            Field field = Build.VERSION.class.getDeclaredField("SEM_PLATFORM_INT");
            int semPlatformInt = field.getInt(null) - 90000;
            if (semPlatformInt < 0) {
                return false;
            }

            if (semPlatformInt / 10000 < 4) {
                return false;
            }
            return true;

        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Either the full or the lite feature is enough. A null context returns false before the
     * package manager is touched.
     */
    public static boolean isSamsungExperienceDevice(Context context) {
        return (context != null) && (
                context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile") ||
                        context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")
        );
    }

    /**
     * Opens the edge panel settings only if isEdgePanelsAvailable finds an exported activity. A
     * throw while starting it also falls through to the display settings. That last start is not
     * guarded, so its exceptions reach the caller.
     */
    public static void openCalvoVoSettings(Context context) {
        boolean opened = isEdgePanelsAvailable(context);
        if (opened) {
            try {
                Intent i = new Intent();
                i.setClassName("com.samsung.android.app.cocktailbarservice", "com.samsung.android.app.cocktailbarservice.cocktailsettings.EdgePanels");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (Exception ignored) {
                opened = false;
            }
        }

        // Fall back to the display settings when the edge panel settings can't be opened
        if (!opened) {
            Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Tries the main gallery app through a category selector first. If that throws, it opens a
     * generic image viewer, and a second failure is ignored silently.
     */
    public static void openAppGallery(Context context) {
        Intent galleryIntent = null;
        try {

            galleryIntent = Intent.makeMainSelectorActivity(
                    Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_GALLERY
            );
            galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(galleryIntent);
        } catch (Exception e) {
            try {
                galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_VIEW);
                galleryIntent.setType("image/*");
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(galleryIntent);
            } catch (Exception e2) {

            }
        }
    }

    /**
     * True means only that startActivity did not throw; any exception, such as no handler for the
     * URI, gives false.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Changes both the process-wide default locale and the configuration of this context's
     * resources only, so other contexts and already inflated views keep their text.
     */
    public static void setAppLocale(Context context, String language) {
        if (language == null) {
            return;
        }
        Locale locale = null;
        // Values like "pt-rBR" carry a region after "-r"
        if (language.contains("-r")) {
            // A value like "pt-rBR" splits into language "pt" and region "BR". A value with "-r"
            // needs text after it, because parts[1] is read directly.
            String[] parts = language.split("-r");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        context.getResources()
                .updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

}
