/*
 * Runs work on a fixed pool of poolSize threads with an unbounded queue, and forwards every task
 * failure it detects to the CrashReporter after the task ends.
 */
package com.unity3d.mediation.executorservice

import com.unity3d.mediation.reporting.CrashReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class CrashReportingExecutor(poolSize: Int, private val crashReporter: CrashReporter)
    : ThreadPoolExecutor(
    poolSize, poolSize,
    0L, TimeUnit.MILLISECONDS,
    LinkedBlockingQueue(),
    MediationThreadFactory()
) {

    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)
        var t = throwable
        // Tasks passed to submit() keep their exception inside the Future, so afterExecute
        // receives a null throwable. The finished Future is therefore read to unwrap the cause.
        // get() returns at once here because the task has completed, and an interrupt is
        // re-asserted rather than reported.
        if(t == null && runnable is Future<*>) {
            try {
                runnable.get()
            } catch (e: CancellationException) {
                t = e;
            } catch (e: ExecutionException) {
                t = e.cause;
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }

        if(t != null) {
            crashReporter.reportCrash(t)
        }
    }
}
