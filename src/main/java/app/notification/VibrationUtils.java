package app.notification;

import android.os.VibrationEffect;

/**
 * Builds the vibration the panel gives on a tap.
 */
public final class VibrationUtils
{
    /**
     * One pulse of the given length in milliseconds, at the device's default strength.
     */
    public static VibrationEffect createVibrationPattern(int ms) {
        return VibrationEffect.createWaveform(new long[] {0L, ms}, -1);
    }
}
