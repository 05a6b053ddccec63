/*
 * Runs six jobs in turn against one DiagnosticsHost: device info, a crash report, an ANR event, a
 * token fetch, a pausable timer and a retried request. Each posting job is followed by takeEvent,
 * which waits up to two seconds, so each printed event belongs to the job before it.
 */
package com.unity3d.mediation

import android.os.Looper
import android.os.SystemClock
import com.unity3d.mediation.Lifecycle.LifecycleState
import com.unity3d.mediation.executorservice.CrashReportingExecutor
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.AdNetworkName
import com.unity3d.mediation.mediationadapter.AdUnitFormat
import com.unity3d.mediation.retrymanager.RetryManager
import com.unity3d.mediation.retrymanager.RetryPolicy
import com.unity3d.mediation.retrymanager.RetryingCallback
import com.unity3d.mediation.stubs.PrintingEventTracker
import com.unity3d.mediation.stubs.StandInAdapter
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.v2.proto.EventType
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The caller's part: joins the library's classes as an app would and prints what each job gives
 * back. Run with `mvn -B test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val host = DiagnosticsHost()
        println("== Device info\n${host.deviceInfo.getDeviceInfo()}\n${host.deviceInfo.getDiagnosticDeviceInfo()}")

        val executor = CrashReportingExecutor(2, host.crashReporter())
        // The exception goes to the executor's crash reporter, which is joined to the host, so a
        // diagnostics event should arrive.
        executor.submit { throw IllegalStateException("task failed") }
        println("== Crash report the host received\n${host.takeEvent()}")

        val anrReporter = host.anrReporter()
        anrReporter.sendAnrEvent(EventType.EVENT_TYPE_ANR_DETECTED, mapOf("trace" to anrReporter.buildAnrTraceJson()))
        println("== ANR event the host received\n${host.takeEvent()}")

        val tokens = HeaderBiddingTokenManager(PrintingEventTracker())
        tokens.setTimeoutMillis(500)
        tokens.addAdapter("admob-1", StandInAdapter(AdNetworkName.ADMOB, "22.6.0.0", "22.6.0", 50))
        tokens.addAdapter("unity-1", StandInAdapter(AdNetworkName.UNITY, "4.9.2.0", "4.9.2", 50, StandInAdapter.Answer.EMPTY))
        tokens.addAdapter("vungle-1", StandInAdapter(AdNetworkName.VUNGLE, "7.1.0.0", "7.1.0", 50, StandInAdapter.Answer.FAILURE))
        // Expected to print a list holding only the first adapter's entry, since empty and failing
        // answers are left out.
        println("== Header-bidding tokens\n${tokens.fetchHeaderBiddingTokens("banner-unit", AdUnitFormat.BANNER)}")

        val lifecycle = Lifecycle()
        val start = SystemClock.elapsedRealtime()
        val timer = LifecycleTimer(lifecycle) { println("timer task ran ${SystemClock.elapsedRealtime() - start} ms after scheduling") }
        println("== Lifecycle timer: 1000 ms, paused after 400 ms for 2000 ms")
        timer.schedule(1000)
        // Time passes only through idleFor, which advances the clock and runs posts that fall due.
        val mainLooper = shadowOf(Looper.getMainLooper())
        mainLooper.idleFor(Duration.ofMillis(400))
        lifecycle.setState(LifecycleState.PAUSED)
        // Worked timing: 400 ms before the pause and 600 ms after the resume make the 1000 ms
        // delay, so the task should report about 3000 ms, the 2000 ms pause included.
        mainLooper.idleFor(Duration.ofMillis(2000))
        lifecycle.setState(LifecycleState.RESUMED)
        mainLooper.idleFor(Duration.ofMillis(600))

        println("== Retrying a request that the server answers 503, then 200")
        // The server answers queued responses in order: 503 to the first call, 200 with body ok to
        // the next; after those its fail-fast default answers 200.
        host.server.enqueue(MockResponse().setResponseCode(503))
        host.server.enqueue(MockResponse().setBody("ok"))
        val done = CountDownLatch(1)
        val delegate = object : EventTracker2.ResultListener {
            override fun onFailure(e: Exception) = println("delegate heard failure: ${e.message}")

            override fun onResponse(response: Response) {
                println("delegate heard ${response.code} ${response.body?.string()}")
                // isSuccessful means a 2xx code, so hearing the 503 does not end the wait.
                if (response.isSuccessful) done.countDown()
            }
        }
        // host.request is both the first call and the callback the retry reruns; attempts are
        // capped at 3, 100 ms apart, counting from attempt 1.
        host.request(RetryingCallback(RetryManager(3, 100), host.request, "config", delegate, RetryPolicy.PER_ATTEMPT, 1))
        done.await(5, TimeUnit.SECONDS)
        host.close()
    }
}
