/*
 * Runs a task repeatedly on a Handler: start posts the first run one interval later, and each run
 * re-posts itself while isRunning stays true.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.os.Handler;

public class Timer {
    private Handler handler;
    private Runnable timerRunnable;
    private boolean isRunning;
    private long intervalMillis;

    public Timer(long intervalMillis, Runnable task) {
        this.intervalMillis = intervalMillis;
        // The no-argument Handler uses the constructing thread's Looper, so tasks run on that
        // thread, which must have one.
        handler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Checked after the task runs, so a task that calls stop ends the cycle.
                if (isRunning) {
                    handler.postDelayed(this, Timer.this.intervalMillis);
                }
            }
        };
    }

    public void start() {
        if (!isRunning) {
            isRunning = true;
            handler.postDelayed(timerRunnable, intervalMillis);
        }
    }
    public void reset(){
        this.stop();
        this.start();
    }
    public void stop() {
        isRunning = false;
        handler.removeCallbacks(timerRunnable);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Takes effect from the next run that is scheduled.
     */
    public void setInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
