/*
 * Converts density-independent pixels to physical pixels, rounding to nearest.
 */
package app.display;

import android.content.res.Resources;

public final class DensityUtils {

    public static int dpToPx(int dps, Resources res) {
        return (int) ((float) dps * res.getDisplayMetrics().density + 0.5F);
    }
}
