package app.async;

/**
 * Submits a task with its options, and results are reported to the listener.
 */
public interface TaskSubmitter {
    void submit(m0.d_2 task, l5.a_2 options, l5.c_2 listener);
}
