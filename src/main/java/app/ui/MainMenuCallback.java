/*
 * Routes each overflow-menu selection to an action by item ID, logging an analytics event first
 * for most items. Nothing happens until the owning OverflowPopup has a listener, and that listener
 * must be a MainActivityHost because it is cast to one to reach the activity. The more-apps and
 * help links come from remote config when it is available, with built-in defaults otherwise. Most
 * activity launches are wrapped so that their failures are swallowed.
 */
package app.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.ProUpgradeConfig;
import analytics.Analytics;
import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.appnotification.NotificationActivity;
import com.velnedor.controlcenter.controller.DeviceAdmin;
import com.velnedor.controlcenter.freegg.R;
import callbacks.MainActivityHost;
import remoteconfig.ConfigValues;

public final class MainMenuCallback implements MenuBuilder.Callback
{
    /**
     * The popup is read on every selection rather than captured once, so a listener attached after
     * construction still takes effect.
     */
    public final OverflowPopup owner;

    /**
     * Always returns false, reporting the item as not handled whichever branch ran.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item)
    {
        // With no listener attached, a selection does nothing.
        if (this.owner.listener != null)
        {
            // Throws ClassCastException if the listener is any other PopupListener.
            MainActivity mainActivity = ((MainActivityHost) this.owner.listener).activity;
            int itemId = item.getItemId();
            if (itemId == R.id.menu_moreapp)
            {
                Analytics.logEvent(mainActivity, "event_menu_open_more_app");
                Context context = mainActivity.activity;
                String defaultUrl = "https://play.google.com/store/apps/developer?id=SampleDeveloper";
                ProUpgradeConfig config = ProUpgradeConfig.getInstance();
                String url;
                // ensureConfigured or getString may throw, and any failure falls back to the
                // default URL, as a null remoteConfig does.
                try
                {
                    config.ensureConfigured();
                    ConfigValues values = config.remoteConfig;
                    if (values != null)
                        url = values.getString("more_apps_url");
                    else
                        url = defaultUrl;
                }
                catch (Exception e)
                {
                    url = defaultUrl;
                }
                // opened carries the outcome forward, so each later fallback runs only while every
                // earlier step has failed.
                boolean opened = DeviceHelper.openUrl(context, url);
                // Fall back to the Galaxy Store, then the Play Store app, then the Play Store web page.
                if (!opened)
                    try
                    {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("samsungapps://SellerDetail/000000000000"));
                        // NEW_TASK allows the launch from a non-activity context. An exception,
                        // for example when no app handles the scheme, moves on to the next step.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.startActivity(intent);
                        opened = true;
                    }
                    catch (Exception e)
                    {
                        e.toString();
                        opened = false;
                    }
                if (!opened)
                    try
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.sidepanel")));
                        opened = true;
                    }
                    catch (Exception e)
                    {
                        e.toString();
                        opened = false;
                    }
                // A failure of this last step is dropped, leaving nothing opened.
                if (!opened)
                    try
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.sidepanel")));
                    }
                    catch (Exception e)
                    {
                        e.toString();
                    }
            }
            else if (itemId == R.id.menu_whats_new)
            {
                try
                {
                    mainActivity.startActivity(new Intent(mainActivity, NotificationActivity.class));
                }
                catch (Exception e)
                {
                }
                // Logged even when the activity failed to start.
                Analytics.logEvent(mainActivity, "event_menu_open_notifications");
            }
            else if (itemId == R.id.menu_help)
            {
                Analytics.logEvent(mainActivity, "event_menu_open_help");
                try
                {
                    ProUpgradeConfig config = ProUpgradeConfig.getInstance();
                    String url = "https://www.youtube.com/watch?t=179&v=VIDEO_ID&feature=youtu.be";
                    // Unlike the more-apps branch, url starts at the default and is replaced only
                    // on success, so a throwing config leaves the default in place.
                    try
                    {
                        config.ensureConfigured();
                        ConfigValues values = config.remoteConfig;
                        if (values != null)
                            url = values.getString("help_url");
                    }
                    catch (Exception e)
                    {
                    }
                    // The outer catch drops a failure to open the link, for example when no app
                    // handles ACTION_VIEW for it.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (Exception e)
                {
                }
            }
            else if (itemId == R.id.menu_contact)
            {
                Analytics.logEvent(mainActivity, "event_menu_open_contact_us");
                Context context = mainActivity.activity;
                DeviceHelper.sendFeedbackEmail(context);
            }
            else if (itemId == R.id.menu_rateapp)
            {
                Analytics.logEvent(mainActivity, "event_menu_open_rate");
                Context context = mainActivity.activity;
                DeviceHelper.openStore(context);
            }
            else if (itemId == R.id.menu_setting)
            {
                Analytics.logEvent(mainActivity, "event_menu_open_setting_activity");
                // Not wrapped in try, so a failure to start settings propagates out of the
                // callback.
                mainActivity.startActivity(new Intent(mainActivity.getApplicationContext(), SettingActivity.class));
            }
            else if (itemId == R.id.menu_translate)
            {
                Analytics.logEvent(mainActivity, "event_help_translate");
                Context context = mainActivity.activity;
                // The mailto: selector limits matching apps to email clients, while the SEND
                // intent still carries the recipient and subject extras.
                Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
                emailSelectorIntent.setData(Uri.parse("mailto:"));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"team@developer.example"});
                // The subject has the form "[<app_name>] <help_translate>", built from two string
                // resources.
                intent.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getString(R.string.app_name) + "] " + context.getString(R.string.help_translate));
                intent.setSelector(emailSelectorIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no app resolves, nothing starts, which avoids ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null)
                    context.startActivity(intent);
            }
            else if (itemId == R.id.menu_upgrade_pro_version)
            {
                Analytics.logEvent(mainActivity, "event_upgrade_pro");
                // Passes the activity itself, while the rate item passes mainActivity.activity;
                // both go through openStore.
                DeviceHelper.openStore(mainActivity);
            }
            else if (itemId == R.id.menu_device_admin)
            {
                // Logs no analytics event. It removes the app's own DeviceAdmin component from the
                // active device admins.
                Context context = mainActivity.getApplicationContext();
                DevicePolicyManager devicePolicyManager =
                        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                devicePolicyManager.removeActiveAdmin(
                        new ComponentName(context, DeviceAdmin.class));

            }
        }
        return false;
    }

    /**
     * Menu mode changes are ignored.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menu)
    {
    }

    public MainMenuCallback(OverflowPopup owner)
    {
        this.owner = owner;
    }
}
