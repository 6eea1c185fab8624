/*
 * Orders ResolveInfo entries case-insensitively by the label the package manager loads for each
 * one, so app lists can be sorted by name.
 */
package app.control.settings;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {

    public final Context context;

    public AppLabelComparator(Context context) {
        this.context = context;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be ResolveInfo, or the cast throws ClassCastException; labels are
        // reloaded on every comparison.
        final CharSequence label1 = ((ResolveInfo) first).loadLabel(context.getPackageManager());
        final CharSequence label2 = ((ResolveInfo) second).loadLabel(context.getPackageManager());

        // Missing labels sort first; otherwise compare case-insensitively
        if (label1 == null && label2 == null) {
            return 0;
        } else if (label1 == null) {
            return -1;
        } else if (label2 == null) {
            return 1;
        } else {
            // Example: "Zebra" vs "apple" compares "zebra" with "apple", so apple sorts first.
            return label1.toString().toLowerCase().compareTo(label2.toString().toLowerCase());
        }
    }
}
