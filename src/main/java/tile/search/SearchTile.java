package tile.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import java.util.List;

import app.panel.BasePanel;

/**
 * Panel that searches the device.
 */
public final class SearchTile extends BasePanel {
	
	/** Public constructor. */
	public SearchTile() {
		this.type = SettingType.SETTING_SEARCH;
		this.titleRes = R.string.title_setting_search;
		this.iconRes = 2131231048;
		this.iconResOneUi = 2131231048;
		this.halfWidth = true;
		this.span = 1;
		this.clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SEARCH";
		this.longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SEARCH";
		this.cachedViews = null;
	}
	
	/**
	 * This tile changes no views on update.
	 */
	@Override
	public final void updateRemoteViews(Context context, RemoteViews views) {}
	
	@Override
	public final PanelState createDefaultState(Context context) {
		final PanelState state = new PanelState(this, true);
		boolean hasActivities = false;
		final Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
		// An empty list means no app handles web search, which selects the local fallback.
		final List<ResolveInfo> activities = context.getPackageManager()
			.queryIntentActivities(searchIntent, PackageManager.GET_RESOLVED_FILTER); 
		if (activities.isEmpty()) {
			Log.i(SearchTile.class.getSimpleName(), "No Activities");
		} else {
			Log.i(SearchTile.class.getSimpleName(), "There are activities: " + activities);
			hasActivities = true;
		}
	
		if (hasActivities) {
			try {
				// Launch failures here are swallowed and leave the state unchanged.
				context.startActivity(new Intent(Intent.ACTION_WEB_SEARCH)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			catch (Exception ignored) {}
		}
		else {
			// Fall back to the local search activity
			if (!launchLocalSearch(context)) {
				// The label and visibility are set only when there is no web search handler and
				// the local search activity also failed to start.
				state.label = context.getString(R.string.google);
				state.refresh = true;
				// The panel shows its "download Google" prompt for a subtitle; a label would ask for a
				// permission named "Google" instead.
				state.subtitle = state.label;
				state.label = null;
			}
		}
		
		return state;
	}
	
	@Override
	public final PanelState createHiddenState(Context context) {
		// The result is ignored, so the returned state is the same either way.
		launchLocalSearch(context);
		return new PanelState(this, true);
	}
	
	/**
	 * Returns false on any exception, including a missing package or class named in the string
	 * resources.
	 */
	public static boolean launchLocalSearch(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClassName(
				context.getString(R.string.default_local_search_packagename),
				context.getString(R.string.default_local_search_classname)
			);
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}
		catch (Exception ignored) {
			return false;
		}
	}
}
