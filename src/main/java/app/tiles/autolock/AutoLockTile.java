/*
 * Implements a panel tile that cycles an automatic screen-lock timer and shows its countdown. A
 * tap runs createDefaultState. It needs the accessibility service both enabled and running,
 * advances KEY_AUTO_LOCK_TIME_SELECTED to the next longer value from the preference list, and
 * calls scheduleAutoLock. scheduleAutoLock sets or cancels an exact wake-up alarm that broadcasts
 * to LockScreenWoker, and records the fire time in KEY_AUTO_LOCK_TIME_TRIGGER. updateRemoteViews
 * reads both preferences to render the time left through formatDuration, and a long press opens
 * AutoLockSelectActivity.
 */
package app.tiles.autolock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import app.calvovo.util.PanelController;

import com.velnedor.controlcenter.activity.AutoLockSelectActivity;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;
import com.velnedor.controlcenter.settings.automaticallylock.LockScreenWoker;

import java.text.DateFormat;
import java.util.Calendar;

import app.permission.PermissionUtils;
import app.prefs.AppPrefs;
import app.panel.BasePanel;
import app.ui.SystemCompat;

public final class AutoLockTile extends BasePanel {
	/**
	 * Lock delays in milliseconds, in ascending order: one, three, five, ten, fifteen, thirty and
	 * sixty minutes.
	 */
	public static final int[] autoLockDurations = {60000, 180000, 300000, 600000, 900000, 1800000, 3600000};

	public static final int[] shortAutoLockDurations = {60000, 300000, 600000, 900000};

	public AutoLockTile() {
		type = SettingType.SETTING_AUTOLOCK;
		titleRes = R.string.title_setting_auto_lock;
		iconResOneUi = R.drawable.ic_auto_lock;
		iconRes = R.drawable.ic_auto_lock;
		halfWidth = false;
		span = 1;
		clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_AUTO_LOCK";
		longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_AUTOLOCK";
		cachedViews = null;
	}

	@Override
	public boolean isSupported(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	@Override
	public PanelState createDefaultState(Context context) {
		final PanelState state = new PanelState(this, true);

		// Both the enabled setting and the live service instance are required. Without either, the
		// tap only shows the permission label and marks the state pending, leaving the selection
		// and the alarm untouched.
		if (!PermissionUtils.isAccessibilityServiceEnabled(context)
				|| ScreenshotAccessibilityService.instance == null) {
			state.label = context.getString(R.string.permission_accessibility_service);
			state.pending = true;

		} else {
			final int selected = AppPrefs.getSharedInt(context, "KEY_AUTO_LOCK_TIME_SELECTED");
			final String[] values = AppPrefs.getAutoLockList(context);
			int[] durations = new int[values.length];

			int next = -1;
			for (int i = 0; i < durations.length; i++) {
				try {
					// An entry that fails to parse stays 0 in the array.
					durations[i] = Integer.parseInt(values[i]);
				} catch (Exception ignore) {
				}
			}

			// pick the next longer duration, or off after the last one
			for (int i = 0; i < durations.length; i++) {
				// next holds the chosen value, not its position. The first value in list order
				// above the current one wins, so the list must be ascending to get the next longer
				// duration. With a list of 60000,300000: current 60000 gives 300000, current
				// 300000 gives -1 (off), and current -1 gives 60000.
				final int duration = durations[i];
				if (duration > selected) {
					next = duration;
					break;
				}
			}

			// The new selection is stored before scheduling because scheduleAutoLock reads it back
			// from preferences instead of taking it as an argument.
			AppPrefs.putSharedValue(context, "KEY_AUTO_LOCK_TIME_SELECTED", next);

			if (next >= 0) {
				formatDuration(context, next);
			} else {
				context.getString(R.string.off);
			}
			state.message = null;

			scheduleAutoLock(context);
		}

		state.refresh = true;

		return state;
	}

	@Override
	public void updateRemoteViews(Context context, RemoteViews views) {
		int selected = AppPrefs.getSharedInt(context, "KEY_AUTO_LOCK_TIME_SELECTED");
		final long triggerTime = AppPrefs.getSharedLong(context, "KEY_AUTO_LOCK_TIME_TRIGGER");

		int foreground = Color.WHITE;
		// an elapsed trigger counts as off
		if (triggerTime != -1 && triggerTime < System.currentTimeMillis()) {
			selected = -1;
		}

		int backgroundResource = getRoundBackground(context);
		String message;
		if (selected >= 0) {
			final long trigger = AppPrefs.getSharedLong(context, "KEY_AUTO_LOCK_TIME_TRIGGER");
			final long now = System.currentTimeMillis();
			if (trigger > now) { // active trigger
				// Adding one second before formatting rounds the display up: with 59500 ms left,
				// 60500 ms gives 60 s and shows 1 minute instead of 59 seconds.
				long ms = trigger - now + 1000;
				message = formatDuration(context, ms);
			} else {
				message = context.getString(R.string.off);
			}

			// Style 1 draws an active timer on a white rounded background with a red foreground,
			// or with the custom accent when custom panel colours are on. Other styles use the
			// blue background with a white foreground.
			if (panelStyle == 1) {
				PanelController controller = PanelController.getInstance(context);
				backgroundResource = controller.supportsEdgePanels ?
						R.drawable.bg_rect_round_white_4_ios
						: R.drawable.bg_rect_round_white_ios;
				foreground = SystemCompat.getIosRed(context);

				if (AppPrefs.isPanelColorCustom(context)) {
					foreground = AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
				}
			} else {

				backgroundResource = R.drawable.bg_rect_round_blue_oneui;
			}
		} else {
			message = context.getString(R.string.panel_auto_lock);
		}

		if (panelStyle == 2) {
			// In style 2 the custom background applies only while a timer is selected, and the
			// plain background resource is then set to 0 so it does not also show.
			boolean customBackground = AppPrefs.isPanelColorCustom(context)
					&& selected >= 0;

			setCustomBackground(context, views, customBackground, backgroundResource);
			if (customBackground) {
				views.setInt(getBackgroundId(), "setBackgroundResource", 0);
			}
		} else {
			views.setInt(getBackgroundId(), "setBackgroundResource", backgroundResource);
		}

		views.setInt(R.id.img_icon, "setColorFilter", foreground);
		views.setTextColor(R.id.txt_des, foreground);
		views.setTextViewText(R.id.txt_des, message);
	}

	@Override
	public PanelState createHiddenState(Context context) {
		final PanelState state = new PanelState(this, true);

		boolean needPermission = true;
		// Opens the duration picker only when the service is enabled and running. NEW_TASK lets a
		// non-activity context start it, and CLEAR_TASK drops any earlier task of the picker.
		if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
			final ScreenshotAccessibilityService service = ScreenshotAccessibilityService.instance;
			if (service != null) {
				needPermission = false;

				context.startActivity(
						new Intent(context, AutoLockSelectActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		}

		if (needPermission) {
			state.label = context.getString(R.string.permission_accessibility_service);
		}

		return state;
	}

	/**
	 * Rounds up to whole hours at 3600 s or more and to whole minutes at 60 s or more, while
	 * seconds are truncated. For example, 90500 ms gives 90 s, which is 1 minute with a remainder
	 * of 30, so the result is 2 minutes; 3600000 ms gives exactly 1 hour. The plural unit name is
	 * used only for counts above 1.
	 */
	public static String formatDuration(Context context, long ms) {
		long val;
		String unit;
		// Zero or a negative value means off and returns the off string with its first letter
		// upper-cased.
		if (ms <= 0) { // off
			unit = context.getString(R.string.off);
			if (unit != null && unit.length() > 0) {
				try {
					unit = unit.substring(0, 1).toUpperCase() + unit.substring(1);
				} catch (Exception ignore) {
				}
			}
			return unit;
		}

		val = ms / 1000L;
		if (val >= 3600) {
			long units = val / 3600;
			long roundUp = (val % 3600) <= 0 ? 0 : 1;
			val = units + roundUp;
			unit = val > 1 ? context.getString(R.string.hours) : context.getString(R.string.hour);
		} else if (val >= 60) {
			long units = val / 60;
			long roundUp = (val % 60) <= 0 ? 0 : 1;
			val = units + roundUp;
			unit = val > 1 ? context.getString(R.string.minutes) : context.getString(R.string.minute);
		} else {
			unit = val > 1 ? context.getString(R.string.seconds) : context.getString(R.string.second);
		}

		return val + " " + unit;
	}

	public static void scheduleAutoLock(Context context) {
		// The selection is in milliseconds, so dividing by 1000 turns -1 (off) into 0, which takes
		// the cancel branch.
		int seconds = AppPrefs.getSharedInt(context, "KEY_AUTO_LOCK_TIME_SELECTED");
		seconds = seconds / 1000;

		final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, LockScreenWoker.class);
		// The same request code and target each time let a new alarm replace the previous one and
		// let cancel find it, and FLAG_CANCEL_CURRENT discards the old PendingIntent first.
		final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1001,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (seconds > 0) {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, seconds);
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

			// The fire time is saved so updateRemoteViews can count down to it and treat the timer
			// as off once that time has passed.
			AppPrefs.putSharedValue(context,
					"KEY_AUTO_LOCK_TIME_TRIGGER", calendar.getTimeInMillis());

			final DateFormat timeFormat = DateFormat.getTimeInstance();
			timeFormat.format(calendar.getTime());
		} else {
			alarmMgr.cancel(alarmIntent);
		}
	}
}
