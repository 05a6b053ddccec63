package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.Lifecycle.LifecycleObserver;
import com.unity3d.mediation.Lifecycle.LifecycleState;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A lifecycle-aware timer that takes into account when its owner is paused and resumed. The timer
 * accepts a time (in milliseconds) to wait before running the runnable it has been given. Its
 * countdown will be paused if the owner is in the paused state, and will begin or continue its
 * countdown if the owner is in the resumed state.
 */
public class LifecycleTimer {
    public final Lifecycle lifecycle;
    public final Runnable task;
    public final TimerHandler handler;
    public final LifecycleObserver observer;

    /**
     * Holds the time of the last resume or schedule; the pause handler subtracts it from the pause
     * time to work out how much countdown has elapsed.
     */
    public final AtomicLong resumedAt = new AtomicLong(-1);
    /**
     * A negative value keeps schedule from posting the task, so a timer created without a schedule
     * call stays idle across resumes.
     */
    public final AtomicLong remainingMillis = new AtomicLong(-1);

    public LifecycleTimer(Lifecycle lifecycle, Runnable task) {
        this.task = task;
        observer = createObserver();
        this.lifecycle = lifecycle;
        this.lifecycle.addObserver(observer);
        this.handler = new TimerHandler();
    }

    public synchronized void schedule(long millisUntilStart) {
        resumedAt.set(SystemClock.elapsedRealtime());
        remainingMillis.set(millisUntilStart);

        if (lifecycle.state.get() != LifecycleState.RESUMED || millisUntilStart < 0) {
            return;
        }

        // Clears any earlier post first so rescheduling leaves a single pending run of the task.
        if (handler.handler.hasMessages(0)) {
            handler.handler.removeCallbacksAndMessages(null);
        }

        handler.handler.postDelayed(task, millisUntilStart);
    }

    public final LifecycleObserver createObserver() {
        return new LifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleState state) {
                if (state == LifecycleState.RESUMED) {
                    resumedAt.set(SystemClock.elapsedRealtime());
                    // Resuming reposts the task with whatever countdown was left at the last
                    // pause.
                    schedule(remainingMillis.get());
                } else if (state == LifecycleState.PAUSED) {
                    long timeOnPause = SystemClock.elapsedRealtime();
                    // Takes off the time spent resumed. For example, 5000 ms remaining with a
                    // pause 2000 ms after resume leaves 3000 ms.
                    remainingMillis.set(remainingMillis.get() - (timeOnPause - resumedAt.get()));

                    if (handler.handler.hasMessages(0)) {
                        handler.handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        };
    }
}
