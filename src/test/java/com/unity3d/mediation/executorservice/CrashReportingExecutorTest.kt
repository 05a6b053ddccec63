/*
 * Checks that CrashReportingExecutor hands each task's exception to its CrashReporter, whether the
 * task came through submit or execute, and runs it on a MediationThreadFactory thread.
 */
package com.unity3d.mediation.executorservice

import com.unity3d.mediation.reporting.CrashReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CrashReportingExecutorTest {
    @Test
    fun failuresOfSubmittedAndExecutedTasksReachTheReporterFromMediationThreads() {
        // A blocking queue, because reportCrash runs on executor threads; each poll waits up to
        // two seconds.
        val reported = LinkedBlockingQueue<String>()
        val executor = CrashReportingExecutor(1, object : CrashReporter {
            override fun reportCrash(throwable: Throwable) {
                reported += "${throwable.message} on ${Thread.currentThread().name}"
            }
        })

        executor.submit { throw IllegalStateException("submitted") }
        executor.execute { throw IllegalStateException("executed") }

        val crashes = listOf(reported.poll(2, TimeUnit.SECONDS), reported.poll(2, TimeUnit.SECONDS))
        assertEquals(listOf("submitted", "executed"), crashes.map { it?.substringBefore(" on ") })
        // The thread name prefix is the one MediationThreadFactory gives.
        assertTrue(crashes.all { it!!.contains(" on unity-mediation-thread-") })
    }
}
