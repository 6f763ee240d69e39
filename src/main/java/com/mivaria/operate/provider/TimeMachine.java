/*
 * One Handler on the main looper reposts a single Runnable. The tick count is shared by all tasks
 * and reset by start.
 */
package com.mivaria.operate.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks its tasks on the main looper, first at start and then every period seconds, until
 * cancelled. A task may remove itself while it ticks.
 */
public class TimeMachine {
    private final long periodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PeriodTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Ticks since the last start. It is only touched on the main thread.
     */
    private long count;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The next tick is posted before the tasks run, so a task that calls cancel removes
            // that post and stops the machine.
            handler.postDelayed(this, periodMs);
            // CopyOnWriteArrayList iterates over a snapshot, so a task removing itself does not
            // disturb this loop.
            for (PeriodTask task : tasks) {
                // For example, with a 5 s period and a first tick at uptime 10000 ms, a task gets
                // firstRun true, count 0 and next 15000.
                task.onTick(count == 0, now, count, now + periodMs);
            }
            count++;
        }
    };

    public TimeMachine(long periodSeconds) {
        // For example, 3 seconds becomes 3000 ms.
        this.periodMs = periodSeconds * 1000L;
    }

    public void addTask(PeriodTask task) {
        tasks.add(task);
    }

    public void removeTask(PeriodTask task) {
        tasks.remove(task);
    }

    public void start() {
        // Resetting count makes the next tick report firstRun again.
        count = 0;
        handler.post(tick);
    }

    public void cancel() {
        // Tasks stay registered after cancel, and start resumes them.
        handler.removeCallbacks(tick);
    }

    /**
     * A task of total ticks; count runs from 0.
     */
    public abstract static class PeriodTask {
        /**
         * TimeMachine never reads total; each task reads it itself.
         */
        public final long total;

        public PeriodTask(long total) {
            this.total = total;
        }

        public abstract void onTick(boolean firstRun, long now, long count, long next);
    }
}
