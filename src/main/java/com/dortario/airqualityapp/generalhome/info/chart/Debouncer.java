/*
 * Delays a callback for each key until that key has not been called for interval milliseconds.
 * call either pushes back the due time of the key's pending task or, when there is none, stores
 * and schedules a new one on a single scheduler thread. When a task wakes early, it reschedules
 * itself for the remaining time. When it is due, it marks itself finished, runs the callback and
 * removes the key. For example, with interval 300, calls at 0 and 200 ms fire once at about 500
 * ms. terminate stops the thread and drops any pending callbacks.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Debouncer<T> {

    private final ScheduledExecutorService sched = Executors.newScheduledThreadPool(1);
    private final ConcurrentHashMap<T, Debouncer<T>.TimerTask> delayedMap = new ConcurrentHashMap<>();
    private final Callback<T> callback;
    private final int interval;

    public Debouncer(Callback<T> callback, int interval) {
        this.callback = callback;
        this.interval = interval;
    }

    public void call(T key) {
        Debouncer<T>.TimerTask task = new TimerTask(key);

        while (true) {
            // If another task is already stored for the key, this returns it instead of inserting
            // the new one.
            Debouncer<T>.TimerTask tt = delayedMap.putIfAbsent(key, task);
            if (tt == null) {
                break;
            }
            // extend fails only for a task that has already fired but is not yet removed, so the
            // loop retries until the map entry is gone.
            if (tt.extend()) {
                return;
            }
        }

        sched.schedule(task, interval, TimeUnit.MILLISECONDS);
    }

    public void terminate() {
        sched.shutdownNow();
    }

    private class TimerTask implements Runnable {
        private final T key;
        private long dueTime;
        private final Object lock = new Object();

        public TimerTask(T key) {
            this.key = key;
            extend();
        }

        public boolean extend() {
            synchronized (lock) {
                // A negative due time marks a task that has fired, so later calls cannot extend
                // it.
                if (dueTime < 0) {
                    return false;
                }
                dueTime = System.currentTimeMillis() + interval;
                return true;
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                long remaining = dueTime - System.currentTimeMillis();
                if (remaining > 0) {
                    sched.schedule(this, remaining, TimeUnit.MILLISECONDS);
                } else {
                    // Set under the same lock as extend, so a concurrent call either extends the
                    // task before this point or sees it as finished.
                    dueTime = -1;
                    try {
                        callback.call(key);
                    } finally {
                        // Removal runs even if the callback throws, so later calls for the key can
                        // still schedule.
                        delayedMap.remove(key);
                    }
                }
            }
        }
    }

}
