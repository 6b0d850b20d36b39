package cn.norrovia.utils.timer.task;

import cn.norrovia.utils.timer.core.TaskCallback;

import java.util.Date;

/**
 * A named one-shot task for TaskScheduler: its callback runs at the given time.
 */
public class ScheduledTask {
    private final String name;
    private final Date time;
    private final TaskCallback callback;

    public ScheduledTask(String name, Date time, TaskCallback callback) {
        this.name = name;
        this.time = time;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public Date getTime() {
        return time;
    }

    public TaskCallback getCallback() {
        return callback;
    }
}
