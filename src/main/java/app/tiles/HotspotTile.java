/*
 * A hotspot tile that toggles Wi-Fi tethering through hidden platform methods reached by
 * reflection. Whenever a toggle cannot be made, it falls back to the system hotspot settings
 * screen. createDefaultState checks the write-settings permission and airplane mode before calling
 * hotspot, which uses setWifiApEnabled below Android 8 and startTethering or stopTethering from
 * Android 8 on. Starting tethering needs a generated proxy of a hidden callback class; its events
 * reach the PanelController's TetheringCallback through TetheringProxyHandler. The other
 * successful paths post a PanelUpdateTask to redraw the panel, and isHotspotEnabled drives the
 * icon background.
 */
package app.tiles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.calvovo.util.PanelController;
import app.panel.BasePanel;
import app.permission.PermissionUtils;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

import com.android.dx.stock.ProxyBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HotspotTile extends BasePanel {

    public static boolean isHotspotEnabled(Context context) {
        try {
            // The state is read by calling the hidden getWifiApState method through reflection.
            // Any failure, such as the method being absent, is logged and reported as off.
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method getWifiApStateMethod = wifiManager.getClass().getMethod("getWifiApState");
            int hotspotState = (int) getWifiApStateMethod.invoke(wifiManager);
            // some devices report the state shifted by 10
            if (hotspotState > 10) {
                // For example, 13 becomes 3 and 12 becomes 2, and both count as on. The value 10
                // is not above 10, so it stays 10, falls to default and counts as off.
                hotspotState -= 10;
            }
            // Only 2 and 3 return true. The 0 and 1 labels fall out of the switch to the final
            // return false, which is the same result as default.
            switch (hotspotState) {
                case 3:
                case 2:
                    return true;
                default:
                    return false;
                case 0:
                case 1:
            }
        } catch (Exception exp) {
            Log.e("h", "WIFI HOTSPOT isWifiApEnabled() exp = " + exp.toString());
        }
        return false;
    }

    /**
     * Created on the first hotspot call and reused afterwards. It supplies the context and
     * ConnectivityManager for the Android 8+ path.
     */
    public TetheringHelper tetheringHelper;

    @Override
    public final PanelState createDefaultState(Context context) {
        final PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) return lockScreenState;
        final PanelState setting = new PanelState(this, true);
        // Without the write-settings permission nothing is toggled; the state asks for a refresh
        // and carries the permission label.
        if (!PermissionUtils.canWriteSettings(context)) {
            setting.refresh = true;
            setting.label = context.getString(R.string.permission_change_system_setting);
        } else {

            // The toggle runs only while airplane mode is off. The mode is read again afterwards,
            // so the message matches the setting as it stands after the call.
            if (!AirplaneModeTile.isAirplaneModeOn(context)) {
                hotspot(context);
            }

            if (AirplaneModeTile.isAirplaneModeOn(context)) {
                setting.message = context.getString(R.string.cant_turn_on_ap);
            } else {
                setting.message = null;
            }
        }
        return setting;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        final PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) return lockScreenState;
        final PanelState setting = new PanelState(this, true);

        // Opens the system hotspot settings activity by its explicit component. A failure to start
        // it is swallowed.
        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.mobileap.WifiApSettings"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return setting;
    }

    private void hotspot(Context context) {
        if (tetheringHelper == null)
            tetheringHelper = new TetheringHelper(context);
        // Taken from PanelController. On the Android 8+ path it receives the application context
        // as its source and is handed to the proxy handler.
        final TetheringCallback readyCallback = PanelController.getInstance(context).tetheringCallback;
        // The current state decides the direction: an enabled hotspot is turned off and a disabled
        // one is turned on.
        final boolean isWifiAPEnabled = isHotspotEnabled(context);
        boolean isSuccess = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final boolean enable = !isWifiAPEnabled;
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // setWifiApEnabled is a hidden API, looked up by reflection
            final Method[] declaredMethods = wifiManager.getClass().getDeclaredMethods();

            // Only the first method named setWifiApEnabled is tried; the loop then breaks whether
            // or not the invoke succeeded. If no such method exists, isSuccess stays false and the
            // settings screen opens.
            for (Method method : declaredMethods) {
                if (method.getName().equals("setWifiApEnabled")) {
                    if (enable) {
                        try {
                            // Wi-Fi is switched off before the hotspot is enabled. The first
                            // argument to setWifiApEnabled is passed as null.
                            wifiManager.setWifiEnabled(false);
                            method.invoke(wifiManager, null, true);
                            isSuccess = true;
                        } catch (Exception exp) {
                        }
                        break;
                    }
                    try {
                        method.invoke(wifiManager, null, false);
                        isSuccess = true;
                    } catch (Exception exp) {
                    }
                    break;
                }
            }
            if (isSuccess) {
                // After a successful toggle, a redraw is posted 2000 ms later on the calling
                // thread's looper. This leaves time for the state to change before
                // isHotspotEnabled is read again.
                new Handler(Looper.myLooper()).postDelayed(new PanelUpdateTask(context), 2000);
            } else {
                // Reached when no setWifiApEnabled method was found or invoking it threw. The user
                // is sent to the hotspot settings screen instead.
                try {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.mobileap.WifiApSettings"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else {
            if (readyCallback != null) {
                // The source is set on every Android 8+ call, before the direction is checked, so
                // it is also set when turning the hotspot off.
                readyCallback.source = context.getApplicationContext();
            }
            final boolean enable = !isWifiAPEnabled;
            Log.d("h", "hotspotOreo() turnOn: " + enable);
            final ConnectivityManager cm = tetheringHelper.connectivityManager;
            if (enable) {
                Log.d("c", "startTethering");
                Object tetheringCallbackProxy = null;
                Method startTetheringMethod = null;
                // The dex cache for the generated proxy lives in a v1 subdirectory of the app's
                // code cache. The result of mkdir is not checked, so an existing directory is
                // simply reused.
                final File codeCacheDir = tetheringHelper.context.getCodeCacheDir();
                try {
                    // the tethering callback is an abstract hidden class, so a proxy subclass is generated
                    final Class tetheringCallbackClass = TetheringHelper.getTetheringCallbackClass();
                    final ProxyBuilder proxyBuilder = ProxyBuilder.forClass(tetheringCallbackClass);
                    final File dexCache = new File(codeCacheDir,
                            "v1");
                    dexCache.mkdir();
                    // TetheringProxyHandler forwards the proxy's onTetheringStarted and
                    // onTetheringFailed calls to readyCallback. It passes any other call on to the
                    // superclass implementation.
                    proxyBuilder.dexCache(dexCache).handler(new TetheringProxyHandler(readyCallback));
                    tetheringCallbackProxy = proxyBuilder.build();
                    try {
                        // The lookup expects the signature startTethering(int, boolean, callback
                        // class, Handler). If the lookup or the call throws, the error is logged
                        // and the user is sent to the settings screen.
                        startTetheringMethod = cm.getClass().getDeclaredMethod("startTethering", int.class, boolean.class,
                                TetheringHelper.getTetheringCallbackClass(), Handler.class);
                        if (startTetheringMethod == null) {
                            Log.e("c", "startTetheringMethod is null");
                        } else {
                            // Arguments: type TETHERING_WIFI, false, the proxy callback, and no
                            // Handler. No refresh is posted on this path; the outcome arrives
                            // through the callback's onStarted or onFailed.
                            startTetheringMethod.invoke(cm, TetheringHelper.TETHERING_WIFI, false, tetheringCallbackProxy, null);
                            Log.d("c", "startTethering invoked");
                        }
                        Log.d("c", "startTethering finish");
                        // isSuccess only means the call was made without throwing. Whether
                        // tethering actually started is known only through the callback.
                        isSuccess = true;
                    } catch (Exception exp) {
                        // An InvocationTargetException wraps the exception thrown by the platform
                        // method, so its cause is logged instead of the wrapper.
                        if (exp instanceof InvocationTargetException) {
                            Log.e("c", "Error in enableTethering: " + ((InvocationTargetException) exp).getCause());
                        } else
                            Log.e("c", "Error in enableTethering: " + exp.toString());
                        exp.printStackTrace();
                        isSuccess = false;
                    }
                } catch (Exception e) {
                    // Reached on failures while building the proxy. isSuccess becomes false, so
                    // the settings screen opens below.
                    if (e instanceof InvocationTargetException) {
                        Log.e("c", "Error in  ProxyBuilder: " + ((InvocationTargetException) e).getCause());
                    } else
                        Log.e("c", "Error in  ProxyBuilder: " + e.toString());
                    e.printStackTrace();
                    isSuccess = false;
                }
            } else {
                Method stopTetheringMethod = null;
                try {
                    // stopTethering takes only the tethering type, so turning the hotspot off
                    // needs no callback proxy.
                    stopTetheringMethod = cm.getClass().getDeclaredMethod("stopTethering", int.class);
                    if (stopTetheringMethod == null) {
                        Log.e("c", "stopTetheringMethod is null");
                    } else {
                        stopTetheringMethod.invoke(cm, TetheringHelper.TETHERING_WIFI);
                        Log.d("c", "stopTethering invoked");
                    }
                    isSuccess = true;
                } catch (Exception e) {
                    Log.e("c", "stopTethering error: " + e.toString());
                    e.printStackTrace();
                    isSuccess = false;
                }
                if (isSuccess) {
                    // wait up to 3 seconds for the hotspot to report it is off
                    final long now = System.currentTimeMillis();
                    // The loop blocks the calling thread, reading the state every 500 ms until it
                    // reports off or more than 3000 ms have passed. If the hotspot stays on, it
                    // sleeps up to seven times, ending after about 3.5 s.
                    while (isHotspotEnabled(context) && System.currentTimeMillis() - now <= 3000) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // With a zero delay, the redraw runs as soon as the looper reaches it, after
                    // the wait above has seen the hotspot off or timed out.
                    new Handler(Looper.myLooper()).postDelayed(new PanelUpdateTask(context), 0L);

                }
            }
            // Any failed start or stop on the Android 8+ path falls back to the hotspot settings
            // screen.
            if (!isSuccess) {
                try {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.mobileap.WifiApSettings"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        // Style 1 draws an enabled hotspot green and other styles draw it blue. Off is the
        // translucent gray circle, and the accent colour applies only while the hotspot is
        // enabled.
        if (panelStyle == 1) {
            boolean isWifiApEnabled = isHotspotEnabled(context);
            final int bgIconHotspotRes = isWifiApEnabled ? R.drawable.bg_circle_green : R.drawable.bg_circle_gray_trans;
            final boolean isApplyCustomColor = AppPrefs.isPanelColorCustom(context) && isWifiApEnabled;
            setCustomBackground(context, remoteViews, isApplyCustomColor, bgIconHotspotRes);

        } else {
            boolean isWifiApEnabled = isHotspotEnabled(context);
            final int bgIconWifiApRes = isWifiApEnabled ? R.drawable.bg_circle_blue : R.drawable.bg_circle_gray_trans;
            final boolean isApplyCustomColor = AppPrefs.isPanelColorCustom(context) && isWifiApEnabled;
            setCustomBackground(context, remoteViews, isApplyCustomColor, bgIconWifiApRes);
        }
    }

    @Override
    public final void setCustomBackground(Context context, RemoteViews remoteViews, boolean isCustom, int bg) {
        // When isCustom, the accent overlay is shown and the icon background is cleared so the
        // tint is visible. Otherwise the overlay is gone and bg is set on the icon.
        remoteViews.setViewVisibility(R.id.img_bg_custom_wifiap, isCustom ? View.VISIBLE : View.GONE);
        if (isCustom) {
            remoteViews.setInt(R.id.img_bg_custom_wifiap, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
            remoteViews.setInt(R.id.img_wifiap, "setBackgroundColor", Color.TRANSPARENT);
        } else {
            remoteViews.setInt(R.id.img_wifiap, "setBackgroundResource", bg);
        }
    }

    /**
     * The click and long-click actions are the broadcasts that ConnectionsTile binds to the
     * hotspot icon.
     */
    public HotspotTile() {
        type = SettingType.SETTING_HOTSPOT;
        titleRes = R.string.title_setting_mobile_hotspot;
        iconRes = 2131231077;
        iconResOneUi = 2131231078;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_WIFI_AP";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_WIFIAP";
        halfWidth = true;
        span = 1;
        cachedViews = null;
    }
}
