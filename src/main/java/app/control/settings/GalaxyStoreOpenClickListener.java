/*
 * Dialog button handler that opens a store page for the pro version. It reads the address from the
 * remote config held by ProUpgradeConfig, then hands that address and the host activity to
 * DeviceHelper.openUrl.
 */
package app.control.settings;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import remoteconfig.ConfigValues;
import app.calvovo.util.DeviceHelper;
import app.calvovo.util.ProUpgradeConfig;

public final class GalaxyStoreOpenClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;

  public GalaxyStoreOpenClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SettingsFragment f = fragment;
    FragmentActivity activity = f.hostActivity;
    ProUpgradeConfig config = ProUpgradeConfig.getInstance();
    String proUrl;
    // Falls back to the store listing when the configured URL is unavailable.
    try {
      // Any exception from configuring or reading the config lands in the catch below, so proUrl
      // is set on every path before it is used.
      config.ensureConfigured();
      ConfigValues values = config.remoteConfig;
      // A null config object also yields the fixed address; a config that is present supplies
      // whatever string it holds under galaxy_store_pro_url.
      if (values != null) {
        proUrl = values.getString("galaxy_store_pro_url");
      } else {
        proUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
      }
    } catch (Exception e) {
      proUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
    }
    DeviceHelper.openUrl(activity, proUrl);
  }
}
