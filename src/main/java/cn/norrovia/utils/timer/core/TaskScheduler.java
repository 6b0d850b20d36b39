/*
 * Keeps one pending future per task name and runs the tasks on a single daemon thread, so
 * callbacks run one after another and never keep the JVM alive. schedule and cancel are
 * synchronized on the singleton, which keeps the name map consistent with what is pending.
 */
package cn.norrovia.utils.timer.core;

import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TaskEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs one-shot tasks by name on a background thread. A task replaces a pending one of the same
 * name, and cancel(name) drops it.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskScheduler");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, ScheduledFuture<?>> tasks = new HashMap<>();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public synchronized void schedule(final ScheduledTask task) {
        cancel(task.getName());
        // A time already past gives a negative difference, which is clamped to zero, so the task
        // runs as soon as the thread is free. A time 1500 ms ahead gives a delay of 1500.
        long delay = Math.max(0, task.getTime().getTime() - System.currentTimeMillis());
        tasks.put(task.getName(), executor.schedule(new Runnable() {
            @Override
            public void run() {
                task.getCallback().onExecute(new TaskEvent(task));
            }
        }, delay, TimeUnit.MILLISECONDS));
    }

    public synchronized void cancel(String name) {
        ScheduledFuture<?> pending = tasks.remove(name);
        if (pending != null) {
            // Passing false lets a callback that is already running finish.
            pending.cancel(false);
        }
    }
}
