/*
 * Holds a static filter for battery-changed broadcasts, a battery level that starts as NaN, and a
 * check time.
 */
package system.device;

import android.content.Intent;
import android.content.IntentFilter;

public final class BatteryInfo {
    public static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    public static float batteryLevel = Float.NaN;
    public static long batteryCheckTime;

}
