/*
 * Starts another app's launcher activity, either in a centered, scaled window or normally.
 * openFloatingWindow turns a stored size setting into launch bounds, asks for a floating stack
 * through reflection, and starts the activity with those options; if that throws, it falls back to
 * launchActivity. launchActivity tries up to three ways to start the app: the given or resolved
 * component, then the resolved launcher activity, then the package manager's launch intent. Both
 * paths share resolveLauncherActivity, which returns null instead of throwing.
 */
package app.calvovo.util;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import android.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PopupLauncher {

    public static void openFloatingWindow(Context appContext, String pkgName) {
        SharedPreferences pref = appContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(appContext),
                Context.MODE_PRIVATE);
        // The setting is stored as a string in tenths of the screen and defaults to "8". It is
        // parsed outside any try, so a non-numeric value throws to the caller.
        int sizeInt = Integer.parseInt(pref.getString(
                appContext.getString(R.string.key_reference_string_window_size),
                String.valueOf(8)));

        // Example: a stored "8" gives 0.8, a window at 80% of each screen dimension.
        float sizeFactor = sizeInt / 10f;
        Log.d("ControlCenter_Popup", "openFloating: " + pkgName + " size: " + sizeFactor + " size sizeInt: " + sizeInt);
        // Resolved before the try so the fallback after it can reuse the same name, which may be
        // null.
        String activityName = resolveLauncherActivity(appContext, pkgName);
        boolean launched = false;
        try {
            DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // Calculate the margins to center the window
            int leftMargin = (int) (((float) width - (width * sizeFactor)) / 2);
            int topMargin = (int) (((float) height - (height * sizeFactor)) / 2);

            Rect rect = new Rect(leftMargin,
                    topMargin,
                    (int) (leftMargin + (width * sizeFactor)),
                    (int) (topMargin + (height * sizeFactor)));
            ActivityOptions optsNew = ActivityOptions.makeBasic();
            // Launch bounds exist only from API 24; on older releases the options carry just the
            // stack request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                optsNew.setLaunchBounds(rect);
            }
            // Caught on its own so that a missing or refused hidden method still lets the launch
            // go ahead with the bounds alone.
            try {
                applyFloatingStack(optsNew);
            } catch (Exception e) {
                Log.d("ControlCenter_Popup", "openAndroidFloatingWindow setLaunchStackId exp 1: " + e.toString());
                e.printStackTrace();
            }
            Intent intentNew = new Intent();
            intentNew.setAction(Intent.ACTION_MAIN);
            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName(pkgName, activityName);
            intentNew.setComponent(componentName);
            appContext.startActivity(intentNew, optsNew.toBundle());
            // Set only after startActivity returns. Any exception before this leaves it false, and
            // the plain launch below runs with the name resolved above.
            launched = true;
        } catch (Exception e) {
            Log.d("ControlCenter_Popup", "openAndroidFloatingWindow exp 2: " + e.toString());
            e.printStackTrace();
        }
        if (!launched) {
            launchActivity(appContext, pkgName, activityName);
        }
    }

    /**
     * Asks the package manager for the package's launcher-category activity and returns its class
     * name. It returns null for a null package, and also when resolution fails in any way, because
     * the exception is caught and logged.
     */
    public static String resolveLauncherActivity(Context context, String pkgName) {
        if (pkgName == null) {
            return null;
        }
        String className = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            Intent intent = new Intent();
            intent.setPackage(pkgName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            className = pm.resolveActivity(intent, 0).activityInfo.name;
        } catch (Exception e) {
            Log.e("ControlCenter_Popup", "getClassNameFromPkName() exp: " + e.toString());
            e.printStackTrace();
        }
        return className;
    }

    public static boolean openFullscreen(Context appContext, String pkgName) {
        Log.e("ControlCenter_Popup", "openFullscreenWindow: " + pkgName);
        if (appContext == null || pkgName == null) {
            return false;
        }
        return launchActivity(appContext, pkgName, null);
    }

    public static boolean launchActivity(Context appContext, String pkgName, String activityName) {
        if (appContext == null || pkgName == null) {
            return false;
        }
        // With no explicit name, the launcher activity is resolved here, so the first attempt
        // already uses it and the retry below is skipped.
        String targetActivity = activityName;
        if (targetActivity == null) {
            targetActivity = resolveLauncherActivity(appContext, pkgName);
        }
        try {
            Intent intentNew = new Intent();
            intentNew.setAction(Intent.ACTION_MAIN);
            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName(pkgName, targetActivity);
            intentNew.setComponent(componentName);
            appContext.startActivity(intentNew);
            return true;
        } catch (Exception e) {
            Log.e("ControlCenter_Popup", "openFullscreenWindow() exp 1 " + e.toString());
            e.printStackTrace();
            // An explicitly given activity failed: retry with the package's launcher activity
            if (activityName != null) {
                try {
                    String launcherActivityName = resolveLauncherActivity(appContext, pkgName);
                    Intent intentNew = new Intent();
                    intentNew.setAction(Intent.ACTION_MAIN);
                    intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName componentName = new ComponentName(pkgName, launcherActivityName);
                    intentNew.setComponent(componentName);
                    appContext.startActivity(intentNew);
                    return true;
                } catch (Exception e2) {
                    Log.e("ControlCenter_Popup", "openFullscreenWindow() exp 2: " + e2.toString());
                    e2.printStackTrace();
                }
            }
            // Last attempt, reached once the first attempt has failed and the retry was skipped or
            // failed: the package manager's own launch intent. If that intent is null or starting
            // it throws, the method returns false.
            try {
                Intent intentNew = appContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intentNew);
                return true;
            } catch (Exception e3) {
                Log.e("ControlCenter_Popup", "openFullscreenWindow() exp 3: " + e3.toString());
                e3.printStackTrace();
            }
        }
        return false;
    }

    // Calls the hidden ActivityOptions.setLaunchStackId(2) through reflection
    public static void applyFloatingStack(ActivityOptions opts) throws java.lang.IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Looked up on the runtime class of the options. If the method is absent,
        // NoSuchMethodException reaches openFloatingWindow, which logs it and continues.
        Method method = opts.getClass().getDeclaredMethod("setLaunchStackId", int.class);
        Log.d("ControlCenter_Popup", "setLaunchStackId 2");
        method.setAccessible(true);
        method.invoke(opts, 2);
    }
}
