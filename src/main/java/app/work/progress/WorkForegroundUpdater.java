/*
 * Bundles the processor, the WorkSpec DAO taken from the work database, and a task executor for
 * foreground updates. SetForegroundRunnable reads the DAO and processor from it, and the static
 * block registers its log tag when the class loads.
 */
package app.work.progress;

import androidx.work.impl.WorkDatabase;

import workapi.ForegroundUpdater;
import workapi.Logger;
import workforeground.Processor;
import workmodel.WorkSpecDao;
import worktasks.TaskExecutor;

public final class WorkForegroundUpdater implements ForegroundUpdater {
    
    static {
        Logger.tag("WMFgUpdater");
    }
    
    public final Processor processor;
    public final WorkSpecDao workSpecDao;
    public final TaskExecutor progressTaskExecutor;
    
    public WorkForegroundUpdater(WorkDatabase workDatabase, Processor processor, TaskExecutor progressTaskExecutor) {
        this.processor = processor;
        this.progressTaskExecutor = progressTaskExecutor;
        this.workSpecDao = workDatabase.workSpecDao();
    }
    
}
