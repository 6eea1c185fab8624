/*
 * Only registers a prefixed log tag when the class loads.
 */
package app.work.progress;

import androidx.work.Logger;

public final class WorkProgressTags {
    static {
        Logger.tagWithPrefix("WorkProgressUpdater");
    }
}
