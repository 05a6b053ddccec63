package com.unity3d.mediation.executorservice

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names each thread with the prefix whose stack traces AnrReporter keeps.
 */
class MediationThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        // Numbers start at 1; changing the prefix drops these threads' traces from ANR reports.
        return Thread(runnable, "unity-mediation-thread-${count.incrementAndGet()}")
    }
}
