package system.device;

import app.tasks.TaskResult;

public interface ResultCallback<T, U> {
    /**
     * T and U do not appear in onResult.
     */
    void onResult(String name, TaskResult result);
}
