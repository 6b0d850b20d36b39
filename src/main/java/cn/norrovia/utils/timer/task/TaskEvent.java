package cn.norrovia.utils.timer.task;

/**
 * Handed to a task's callback when the task runs.
 */
public class TaskEvent {
    public final ScheduledTask task;

    public TaskEvent(ScheduledTask task) {
        this.task = task;
    }
}
