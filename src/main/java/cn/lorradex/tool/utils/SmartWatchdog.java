/*
 * Runs a daemon thread that checks every 5 seconds whether feed or a rising progress value has
 * been seen within timeoutMillis, and if not runs onTimeout once on that thread and stops. Callers
 * report liveness through feed or updateProgress, which write the volatile timestamps the loop
 * reads; start can be called again after stop.
 */
package cn.lorradex.tool.utils;

import android.util.Log;

public class SmartWatchdog {
    private final long timeoutMillis;
    private volatile Thread watchThread;
    private final Runnable onTimeout;
    private final Runnable watchLoop;

    private volatile boolean running = true;
    private volatile long lastActiveTime = System.currentTimeMillis();
    private volatile boolean started = false;

    /**
     * lastProgressValue is kept across stop and start, so after a restart only a value above the
     * old maximum counts as progress.
     */
    private volatile long lastProgressTime = 0;
    private volatile long lastProgressValue = 0;

    public SmartWatchdog(long timeoutMillis, Runnable onTimeout) {
        this.timeoutMillis = timeoutMillis;
        this.onTimeout = onTimeout;
        this.watchLoop = () -> {
            while (running) {
                try {
                    Thread.sleep(5000); // 每 5 秒检查一次
                    long now = System.currentTimeMillis();

                    // Checked only after each sleep, so with timeoutMillis 10000 and no feed since
                    // start, the check at about 10 s sees 10000, not over the limit, and the one
                    // at about 15 s fires.
                    if (now - lastActiveTime > timeoutMillis) {
                        // 判断是否进度长时间不前进
                        if (now - lastProgressTime > timeoutMillis) {
                            Log.d("SmartWatchdog", "[智能看门狗] 检测到真正超时，触发处理");
                            // onTimeout runs on the watchdog thread; the stop call after it clears
                            // running so the loop ends.
                            onTimeout.run();
                            stop();
                        } else {
                            lastActiveTime = now;
                        }

                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, and break leaves the loop even if running is
                    // still true.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        };
        this.watchThread = new Thread(watchLoop);
    }

    public void start() {
        if (!started && !watchThread.isAlive()) {
            // A thread that has already run cannot be started again, so a fresh one is built from
            // the same loop.
            if (watchThread.getState() != Thread.State.NEW) {
                watchThread = new Thread(watchLoop);
            }
            running = true;
            watchThread.setDaemon(true);
            watchThread.start();
            started = true;
            // Resets both timestamps so time spent stopped does not cause an immediate timeout.
            lastActiveTime = System.currentTimeMillis();
            lastProgressTime = System.currentTimeMillis(); // 初始时间
        }
    }

    public void stop() {
        // Cleared before the interrupt so the loop does not sleep again after its sleep is cut
        // short.
        running = false;
        if (watchThread != null && watchThread.isAlive()) {
            watchThread.interrupt();
        }
        started = false;
    }

    public void feed() {
        long now = System.currentTimeMillis();
        lastActiveTime = now;
        lastProgressTime = now;
    }

    public void updateProgress(long progress) {
        // Only a strictly larger value counts as progress and as activity, so a worker that keeps
        // reporting the same value still times out.
        if (progress > lastProgressValue) {
            lastProgressValue = progress;
            feed();
        }
    }
}
