package app.work.progress;

import workapi.Logger;

/**
 * Only registers its logger tag when the class loads.
 */
public final class WorkProgressTags {
    static {
        Logger.tag("WorkProgressUpdater");
    }
}
