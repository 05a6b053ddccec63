package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the main-looper {@link Handler} that {@link LifecycleTimer} posts its task to.
 */
public class TimerHandler {
    /**
     * Tasks posted here run on the main thread, one at a time.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
}
