package com.valmezo.itmooc.itmoocandroid.common.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a TimerTask on its own background (daemon) thread: once as soon as start() is called, then
 * again every period until stop(). The task runs off the main thread, so it must hand any view
 * work to a Handler.
 */
public class TimeTask {
    private final long period;     //间隔毫秒
    private final TimerTask task;  //要执行的任务
    private Timer timer = null;
    private boolean stopped = false;

    public TimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    /**
     * The first run is immediate, not one period later. An instance runs once: start() after
     * start() or after stop() does nothing, since a TimerTask cannot be scheduled twice.
     */
    public synchronized void start() {
        if (timer != null || stopped) {
            return;
        }
        timer = new Timer(true);
        timer.schedule(task, 0, period);
    }

    /**
     * Cancels the timer. It may be called from inside the task itself and more than once.
     */
    public synchronized void stop() {
        stopped = true;
        task.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
