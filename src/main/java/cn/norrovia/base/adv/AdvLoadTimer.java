package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;
import cn.norrovia.utils.timer.core.TaskCallback;
import cn.norrovia.utils.timer.core.TaskScheduler;
import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TaskEvent;

import java.util.Date;

/**
 * Times one load of an ad: start(key) arms a one-shot timer, stop(key) cancels it. When it fires,
 * the load has timed out and the ad's refresh() asks again, on the main thread. With seconds <= 0
 * no timer is armed.
 */
public class AdvLoadTimer {
    private static final String TAG = "AdvLoadTimer";

    private final int seconds;
    private final ULAdvInterface adv;

    public AdvLoadTimer(int seconds, ULAdvInterface adv) {
        this.seconds = seconds;
        this.adv = adv;
    }

    public void start(final String key) {
        if (seconds <= 0) {
            return;
        }
        Date time = new Date(System.currentTimeMillis() + seconds * 1000L);
        TaskScheduler.getInstance().schedule(new ScheduledTask(key, time, new TaskCallback() {
            @Override
            public void onExecute(TaskEvent event) {
                ULLog.warn(TAG, "load timed out: " + key);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adv.refresh();
                    }
                });
            }
        }));
    }

    public void stop(String key) {
        TaskScheduler.getInstance().cancel(key);
    }
}
