/*
 * Implements a panel tile for the phone's ringer mode. A tap runs createDefaultState: once
 * notification policy access is granted, it steps the ringer through changeSoundMode and reports
 * the new mode as the tile message; without that access it only shows the permission label.
 * updateRemoteViews reads the current ringer mode from AudioManager and picks the icon,
 * background, tint and padding for panel style 1 or the other style. A long press opens the system
 * sound settings and falls back to settings activities by class name.
 */
package app.tiles.soundmode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.permission.PermissionUtils;
import app.prefs.AppPrefs;
import app.panel.BasePanel;
import app.ui.SystemCompat;

public final class SoundModeTile extends BasePanel {
	public SoundModeTile() {
		type = SettingType.SETTING_SOUND_MODE;
		titleRes = R.string.title_setting_sound_mode;
		iconRes = R.drawable.ic_sound_mode_sound_ios;
		iconResOneUi = R.drawable.ic_sound_mode_sound;
		span = 1;
		halfWidth = true;
		clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SOUND_MODE";
		longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SOUND_MODE";
		cachedViews = null;
	}

	@Override
	public PanelState createDefaultState(Context context) {
		boolean success = false;
		final PanelState state = new PanelState(this, true);

		// Since Android 7 the platform refuses to set silent mode without Do Not Disturb access,
		// so this check comes before any change.
		if (!PermissionUtils.isNotificationPolicyGranted(context)) {
			state.label = context.getString(R.string.permission_do_not_disturb);
		} else {
			if (!PermissionUtils.isNotificationPolicyGranted(context)) {
				PermissionUtils.openNotificationPolicySettings(context, Build.VERSION_CODES.M);
			} else {
				success = changeSoundMode(context);
			}
		}

		if (success) {
			// The mode is read back after the change, so the message shows what the system
			// applied. A value outside the three known modes leaves the label empty.
			final int soundMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
			String modeLabel = "";

			switch (soundMode) {
				case AudioManager.RINGER_MODE_NORMAL:
					modeLabel = context.getString(R.string.sound_mode_sound);
					break;
				case AudioManager.RINGER_MODE_SILENT:
					modeLabel = context.getString(R.string.sound_mode_mute);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					modeLabel = context.getString(R.string.sound_mode_vibrate);
					break;
			}

			state.message = modeLabel;

			// Compared by localized label, so both sides must use the same string resource.
			// Vibrate is the only mode whose tap does not vibrate.
			if (context.getString(R.string.sound_mode_vibrate).equalsIgnoreCase(modeLabel)) {
				state.vibrate = false;
			}
		}

		state.refresh = true;

		return state;
	}

	@Override
	public void updateRemoteViews(Context context, RemoteViews views) {
		// Stays -1 if AudioManager throws, and -1 then gets the normal-mode icon.
		int soundMode = -1;

		try {
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			soundMode = audioManager.getRingerMode();

			Log.d("a", "getSoundMode mode: " + soundMode);
		} catch (Exception e) {
			Log.d("a", "getSoundMode exp: " + e.toString());
			e.printStackTrace();
		}

		Log.d("a", "BuildPanel soundmode = " + soundMode);
		int iconResource = R.drawable.ic_sound_mode_sound;
		int backgroundResource;

		int padding = 0;
		int paddingTop = 0;
		int paddingRight = 0;
		int paddingBottom = 0;
		if (panelStyle == 1) {
			if (soundMode == AudioManager.RINGER_MODE_VIBRATE) {
				iconResource = R.drawable.ic_sound_mode_vibration_ios;
			} else if (soundMode == AudioManager.RINGER_MODE_SILENT) {
				iconResource = R.drawable.ic_sound_mode_mute_ios;
			} else {
				iconResource = R.drawable.ic_sound_mode_sound_ios;
			}

			backgroundResource = getCircleBackground(context);

			int foreground = Color.WHITE;
			// In style 1, silent and vibrate are the highlighted states, with the panel background
			// and a red or accent tint. Normal mode stays white on the circle background.
			if (soundMode == AudioManager.RINGER_MODE_SILENT || soundMode == AudioManager.RINGER_MODE_VIBRATE) {
				backgroundResource = BasePanel.getPanelBackground(context);

				foreground = AppPrefs.isPanelColorCustom(context)
						? AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR")
						: SystemCompat.getIosRed(context);
			}

			views.setInt(getBackgroundId(), "setBackgroundResource", backgroundResource);
			views.setInt(R.id.img_icon, "setColorFilter", foreground);
			views.setImageViewResource(R.id.img_icon, iconResource);

			padding = paddingTop = paddingRight = paddingBottom = 2;
		} else {
			if (soundMode == AudioManager.RINGER_MODE_VIBRATE) {
				iconResource = R.drawable.ic_sound_mode_vib;
			} else if (soundMode == AudioManager.RINGER_MODE_SILENT) {
				iconResource = R.drawable.ic_sound_mode_mute;
			} else {
				iconResource = R.drawable.ic_sound_mode_sound;
			}

			backgroundResource = getCircleBackground(context);
			// In the other style, normal and vibrate get the blue or custom background, while
			// silent keeps the plain circle. The icon is white in every mode.
			if (soundMode == AudioManager.RINGER_MODE_NORMAL || soundMode == AudioManager.RINGER_MODE_VIBRATE) {
				backgroundResource = R.drawable.bg_circle_blue;
			}

			setCustomBackground(
					context,
					views,
					AppPrefs.isPanelColorCustom(context)
							&& (soundMode == AudioManager.RINGER_MODE_NORMAL || soundMode == AudioManager.RINGER_MODE_VIBRATE),
					backgroundResource);

			views.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
			views.setImageViewResource(R.id.img_icon, iconResource);

			padding = paddingTop = paddingRight = paddingBottom = 0;
		}

		// Both branches assign all four padding values, so each render sets the padding
		// explicitly: 2 in style 1 and 0 otherwise.
		views.setViewPadding(getBackgroundId(), padding, paddingTop, paddingRight, paddingBottom);
	}

	@Override
	public PanelState createHiddenState(Context context) {
		try {
			context.startActivity(
					new Intent(Settings.ACTION_SOUND_SETTINGS)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		} catch (Exception e) {
			// Tried in order when the generic sound settings action fails to start. The first
			// start that does not throw wins and the remaining names are skipped.
			String[] classList = {
					"com.android.settings.Settings$SoundModeSettingsActivity",
					"com.android.settings.Settings$SecSoundModeSettingsActivity",
					"com.android.settings.Settings$SoundSettingsActivity"
			};

			for (String className : classList) {
				try {
					final Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.android.settings", className));
					context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				} catch (Exception ignore) {
				}
			}
		}

		return new PanelState(this, true);
	}

	// cycles normal -> vibrate -> silent -> normal
	private static boolean changeSoundMode(Context context) {
		boolean success = false;

		try {
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Subtracting 1 walks the platform constants downward (NORMAL 2, VIBRATE 1, SILENT 0):
			// 2 becomes 1, 1 becomes 0, and 0 becomes -1, which wraps to NORMAL.
			int soundMode = audioManager.getRingerMode() - 1;
			if (soundMode < 0) {
				soundMode = AudioManager.RINGER_MODE_NORMAL;
			}

			switch (soundMode) {
				case AudioManager.RINGER_MODE_NORMAL:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					break;
				case AudioManager.RINGER_MODE_SILENT:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					break;
			}

			// Success only means no exception was thrown, not that the mode differs from before.
			success = true;
		} catch (Exception e) {
			Log.d("a", "changeSoundMode exp: " + e.toString());
			e.printStackTrace();
		}

		return success;
	}
}
