/*
 * Checks that TaskScheduler keeps only the last pending task of each name, that cancel drops a
 * pending task, and that callbacks run on a thread named TaskScheduler.
 */
package cn.norrovia.utils.timer.core;

import static org.junit.Assert.assertEquals;

import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TaskEvent;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskSchedulerTest {
    /**
     * The callbacks add to this list from the scheduler thread while the test thread reads it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private ScheduledTask task(String name, final String mark) {
        // Each task is due 100 ms after it is made; the 400 ms sleep leaves time for it to run.
        return new ScheduledTask(name, new Date(System.currentTimeMillis() + 100), new TaskCallback() {
            @Override
            public void onExecute(TaskEvent event) {
                ran.add(mark + " on " + Thread.currentThread().getName());
            }
        });
    }

    @Test
    public void aTaskReplacesThePendingOneOfItsNameAndCancelDropsIt() throws InterruptedException {
        TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.schedule(task("countdown", "first"));
        scheduler.schedule(task("countdown", "second"));
        scheduler.schedule(task("dismiss", "dismissed"));
        scheduler.cancel("dismiss");

        Thread.sleep(400);

        // "first" was replaced by "second" under the same name, and "dismiss" was cancelled, so
        // only one entry remains.
        assertEquals(List.of("second on TaskScheduler"), ran);
    }
}
