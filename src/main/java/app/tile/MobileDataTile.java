/*
 * Defines the mobile data tile: its fixed panel settings, what happens when it is activated, and
 * how its remote views are coloured. Activation returns the lock-screen state when one exists and
 * mobile data is on; otherwise it opens a system settings screen and returns a new panel state.
 * Rendering reads the same global "mobile_data" setting and picks background and icon tint by
 * panel style.
 */
package app.tile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

public final class MobileDataTile extends BasePanel {
  public MobileDataTile() {
    type = SettingType.SETTING_MOBILE_DATA;
    titleRes = R.string.title_setting_mobile_data;
    iconRes = 2131231105;
    iconResOneUi = 2131230972;
    halfWidth = true;
    span = 1;
    clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_MOBILE_DATA";
    longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_MOBILE_DATA";
    cachedViews = null;
  }

  @Override
  public PanelState createDefaultState(Context context) {
    // A non-null lock-screen state is returned only when mobile data is on; with data off, the
    // code falls through and still opens settings.
    PanelState lockState = getLockScreenState(context);
    if (lockState != null) {
      boolean dataOn = false;
      try {
        // A value of 1 means on; a missing setting is logged and treated as off.
        dataOn = Settings.Global.getInt(context.getContentResolver(), "mobile_data") == 1;
      } catch (Settings.SettingNotFoundException e) {
        e.printStackTrace();
        dataOn = false;
      }
      if (dataOn) {
        return lockState;
      }
    }

    PanelState state = new PanelState(this, true);
    boolean handled = false;

    // On API 29 and later the internet connectivity panel is tried first, and any exception leaves
    // handled false so the fallback below runs. Older versions use only the fallback.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        Intent i = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
        handled = true;
      } catch (Exception e) {
      }
    }

    // Fall back to the data usage screen when the connectivity panel could not be opened
    if (!handled)
      try {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        // Failures here are also swallowed, so the method still returns the new state when neither
        // screen can be opened.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
      } catch (Exception e) {
      }

    return state;
  }

  @Override
  public PanelState createHiddenState(Context context) {
    // Hidden activation behaves exactly like default activation, including starting the settings
    // activity.
    return createDefaultState(context);
  }

  @Override
  public void updateRemoteViews(Context context, RemoteViews views) {
    boolean dataOn = false;

    try {
      dataOn = Settings.Global.getInt(context.getContentResolver(), "mobile_data") == 1;
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
      dataOn = false;
    }

    // Style 1 varies both background and icon tint; every other style keeps a white icon and
    // varies only the background.
    switch (panelStyle) {
      case 1: {
        int background = getCircleBackground(context);
        int iconColor = Color.WHITE;
        if (dataOn) {
          background = BasePanel.getPanelBackground(context);
          // With data on, the icon takes the custom accent colour when custom panel colours are
          // enabled, otherwise a fixed green; with data off it stays white on the circle
          // background.
          iconColor = AppPrefs.isPanelColorCustom(context) ? AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR") : Color.parseColor("#4dd567");
        }
        views.setInt(getBackgroundId(), "setBackgroundResource", background);

        views.setInt(R.id.img_icon, "setColorFilter", iconColor);
        views.setViewPadding(getBackgroundId(), 5, 5, 5, 5);
        break;
      }

      default: {
        int background = getCircleBackground(context);
        if (dataOn) {
          background = R.drawable.bg_circle_blue;
        }

        // Custom colouring is requested only while data is on; with data off this flag is false
        // whatever the preference says.
        boolean useCustomColor = AppPrefs.isPanelColorCustom(context) && dataOn;
        setCustomBackground(context, views, useCustomColor, background);
        views.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
      }
    }
  }
}
