package app.work.progress;

import androidx.work.impl.WorkDatabase;

import workapi.ForegroundUpdater;
import workapi.Logger;
import workforeground.Processor;
import workmodel.WorkSpecDao;
import worktasks.TaskExecutor;

/**
 * Holds what SetForegroundRunnable reads: the DAO used to check the work state, and the processor
 * that it casts to ForegroundProcessor.
 */
public final class WorkForegroundUpdater implements ForegroundUpdater {
    
    static {
        Logger.tag("WMFgUpdater");
    }
    
    public final Processor taskExecutor;
    public final WorkSpecDao workSpecDao;
    public final TaskExecutor progressTaskExecutor;
    
    public WorkForegroundUpdater(WorkDatabase object, Processor taskExecutor, TaskExecutor progressTaskExecutor) {
        this.taskExecutor = taskExecutor;
        this.progressTaskExecutor = progressTaskExecutor;
        this.workSpecDao = object.workSpecDao();
    }
    
}
