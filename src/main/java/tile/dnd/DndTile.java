package tile.dnd;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.permission.PermissionUtils;
import app.panel.BasePanel;
import app.prefs.AppPrefs;
import app.ui.LayoutCompat;
import app.ui.SystemCompat;

/**
 * Toggle panel for "Do not disturb"
 */
public final class DndTile extends BasePanel {
	
	/** Public constructor. */
	public DndTile() {
		this.type = SettingType.SETTING_DND;
		this.titleRes = R.string.title_setting_dnd;
		this.iconRes = 2131231049;
		this.iconResOneUi = 2131231051;
		this.halfWidth = true;
		this.span = 1;
		this.clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_DND";
		this.longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_DND";
		this.cachedViews = null;
	}
	
	@Override
	public final void updateRemoteViews(Context context, RemoteViews views) {
		final boolean isActive = isDndActive(context);
		int panelBg = getCircleBackground(context);
		int iconColor = Color.WHITE;
		
		// Style 1 recolours the icon and swaps the background only while DND is active; when
		// inactive it keeps a white icon on the circle background.
		if (panelStyle == 1) {
			if (isActive) {
				// The accent colour from prefs replaces the fixed purple only when custom panel
				// colours are turned on.
				iconColor = AppPrefs.isPanelColorCustom(context)
					? AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR")
					: Color.parseColor("#9c27b0");
				panelBg = BasePanel.getPanelBackground(context);
			}
			
			views.setImageViewResource(R.id.img_icon, 2131231050);
			views.setInt(R.id.img_icon, "setColorFilter", iconColor);
			views.setInt(getBackgroundId(), "setBackgroundResource", panelBg);
			// RemoteViews padding is in pixels, so this inset does not scale with screen density.
			views.setViewPadding(getBackgroundId(), 10, 10, 10, 10);
			
		} else {
			if (isActive) {
				panelBg = R.drawable.bg_circle_blue;
				iconColor = Color.WHITE;
			}
			views.setInt(R.id.img_icon, "setColorFilter", iconColor);
			// The custom colour flag is true only when custom colours are on and DND is active;
			// otherwise panelBg is used, which is blue when active.
			setCustomBackground(context, views,
				AppPrefs.isPanelColorCustom(context) && isActive, panelBg);
		}
	}
	
	/**
	 * Whether "Do not disturb" is on.
	 * @param context The application context.
	 * @return boolean
	 */
	public static boolean isDndActive(Context context) {
		// Without notification policy access the filter is never read, so DND reports as inactive.
		if (!PermissionUtils.isNotificationPolicyGranted(context)) {
			return false;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d("a","DND Flag: " + notificationManager.getCurrentInterruptionFilter());
		// Any filter other than "all" or "unknown" counts as active
		return notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS
			|| notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE
			|| notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
				&& (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY
					|| notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_UNKNOWN);
	}
	
	@Override
	public final PanelState createDefaultState(Context context) {
		final PanelState state = new PanelState(this, true);
		// Without access the state carries only the permission message, and the filter is left
		// unchanged.
		if (!PermissionUtils.isNotificationPolicyGranted(context)) {
			state.label = context.getString(R.string.permission_do_not_disturb);
			return state;
		}
		
		if (!PermissionUtils.isNotificationPolicyGranted(context)) {
			PermissionUtils.openNotificationPolicySettings(context, Build.VERSION_CODES.N);
		}
		else {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The choice uses the filter as read before the change: active calls
			// setAllInterruptionsFilter, inactive calls setAlarmsOnlyFilter.
			if (isDndActive(context)) {
				SystemCompat.setAllInterruptionsFilter(notificationManager);
			}
			else {
				LayoutCompat.setAlarmsOnlyFilter(notificationManager);
			}
		}
		
		state.subtitle = null;
		state.refresh = true;
		return state;
	}
	
	@Override
	public final PanelState createHiddenState(Context context) {
		final String SETTINGS_PACKAGE = "com.android.settings";
		// Settings activities are tried in this order, and the first one that starts ends the
		// loop.
		final String[] settingsActivities = {
			SETTINGS_PACKAGE + ".Settings$ZenModeDNDSettingsActivity",
			SETTINGS_PACKAGE + ".Settings$SecZenModeDNDSettingsActivity",
			SETTINGS_PACKAGE + ".Settings$ZenModeSettingsActivity"
		};
		for (int i=0; i < settingsActivities.length; ++i) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(SETTINGS_PACKAGE, settingsActivities[i]));
				// A missing component throws, which moves on to the next name. NEW_TASK is needed
				// because the context need not be an Activity.
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				break;
			}
			catch (Exception ignored) {}
		}
		// The state is returned even when no settings screen could be opened.
		return new PanelState(this, true);
	}
	
}
