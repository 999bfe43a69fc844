/*
 * Runs doWork on a worker looper at most once per interval and hands each result to onResult on
 * the main thread. A schedule request runs the work at once if the interval has passed since the
 * last run; otherwise it posts one delayed execute for the remaining time, and the delayed flag
 * keeps later requests from stacking more. After each result, while running is true, the result
 * handler schedules the next request, so start makes the work repeat until stop.
 */
package workthread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class ThrottledTask<T> {
    public boolean running;
    public final long interval;
    public long lastRunTime;
    public boolean delayed;

    public Handler workHandler;
    public Handler resultHandler;


    public ThrottledTask(String name, long intervalMs) {
        this(name, intervalMs, DefaultWorkLooper.getWorkLooper());
    }

    public ThrottledTask(String name, long intervalMs, Looper workLooper) {
        // Intervals below 100 ms are raised to 100, so 30 gives 100 and 500 stays 500.
        this.interval = Math.max(100, intervalMs);
        this.workHandler = new Handler(workLooper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCHEDULE:
                        long elapsed = SystemClock.elapsedRealtime() - lastRunTime;
                        if (elapsed >= interval) {
                            executeTask();
                        } else if (!delayed) {
                            delayed = true;
                            // With an interval of 1000 and 400 ms elapsed, the execute message
                            // fires 600 ms later.
                            workHandler.sendEmptyMessageDelayed(MSG_EXECUTE, interval - elapsed);
                        }
                        break;
                    case MSG_EXECUTE:
                        executeTask();
                        break;
                }
            }
        };

        this.resultHandler = new ResultHandler(name);
    }

    public abstract T doWork();

    public abstract void onResult(T t);

    private final static int MSG_SCHEDULE = 101;
    private final static int MSG_EXECUTE = 102;
    private final static int MSG_RESULT = 201;

    public void cancelScheduled() {
        workHandler.removeCallbacksAndMessages(null);
        delayed = false;
    }

    public final void executeTask() {
        T result = doWork();
        // Pending schedule and execute messages are dropped after a run because the run just done
        // covers them, and lastRunTime restarts the interval.
        workHandler.removeMessages(MSG_SCHEDULE);
        workHandler.removeMessages(MSG_EXECUTE);
        delayed = false;
        lastRunTime = SystemClock.elapsedRealtime();
        resultHandler.obtainMessage(MSG_RESULT, result).sendToTarget();
    }

    public void scheduleMessage(boolean immediate) {
        if (immediate) workHandler.sendEmptyMessage(MSG_EXECUTE);
        else workHandler.sendEmptyMessage(MSG_SCHEDULE);
    }

    public void start() {
        this.running = true;
        scheduleMessage(false);
    }

    public void stop() {
        this.running = false;
    }


    public class ResultHandler extends MainThreadHandler {
        public ResultHandler(String name) {
            super(name);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULT) {
                onResult((T) msg.obj);
                if (running) scheduleMessage(false);
            }
        }
    }
}
