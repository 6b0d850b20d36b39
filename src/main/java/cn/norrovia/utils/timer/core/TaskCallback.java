package cn.norrovia.utils.timer.core;

import cn.norrovia.utils.timer.task.TaskEvent;

/**
 * What a scheduled task does when its time comes; called on the scheduler's thread.
 */
public interface TaskCallback {
    void onExecute(TaskEvent event);
}
