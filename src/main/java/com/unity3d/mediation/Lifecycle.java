package com.unity3d.mediation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The resumed or paused state of the SDK's owner. The owner calls {@link #setState} when it
 * resumes or pauses, and every observer is told.
 */
public class Lifecycle {
    public enum LifecycleState {
        RESUMED,
        PAUSED
    }

    public interface LifecycleObserver {
        void onStateChanged(LifecycleState state);
    }

    /**
     * Starts RESUMED, so a timer scheduled before any setState call counts down at once.
     */
    public final AtomicReference<LifecycleState> state =
            new AtomicReference<>(LifecycleState.RESUMED);
    /**
     * Copy-on-write: an observer added during setState's loop raises no error and is not called
     * that round.
     */
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void setState(LifecycleState newState) {
        // The state is set before observers run, so an observer reading it sees newState.
        state.set(newState);
        for (LifecycleObserver observer : observers) {
            observer.onStateChanged(newState);
        }
    }
}
