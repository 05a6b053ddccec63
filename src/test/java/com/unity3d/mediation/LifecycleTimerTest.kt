/*
 * Drives LifecycleTimer through the main looper's clock: the task fires exactly at its delay while
 * resumed, paused time does not count, and resuming starts no timer that was never scheduled.
 */
package com.unity3d.mediation

import android.os.Looper
import com.unity3d.mediation.Lifecycle.LifecycleState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LifecycleTimerTest {
    private val lifecycle = Lifecycle()
    private var runs = 0
    private val timer = LifecycleTimer(lifecycle) { runs++ }

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theTaskRunsAfterItsDelayWhileResumed() {
        timer.schedule(1000)
        // 999 ms is one short of the 1000 ms delay; the next 1 ms makes it due.
        advance(999)
        assertEquals(0, runs)
        advance(1)
        assertEquals(1, runs)
    }

    @Test
    fun aPauseHoldsTheRestOfTheCountdownUntilTheResume() {
        timer.schedule(1000)
        advance(400)
        lifecycle.setState(LifecycleState.PAUSED)
        advance(5000)
        assertEquals(0, runs)

        lifecycle.setState(LifecycleState.RESUMED)
        // 400 ms ran before the pause, so 600 ms remain; the 5000 ms spent paused are not counted.
        advance(599)
        assertEquals(0, runs)
        advance(1)
        assertEquals(1, runs)
    }

    @Test
    fun aTimerNeverScheduledStaysIdleAcrossResumes() {
        lifecycle.setState(LifecycleState.PAUSED)
        lifecycle.setState(LifecycleState.RESUMED)
        advance(10_000)
        assertEquals(0, runs)
    }
}
