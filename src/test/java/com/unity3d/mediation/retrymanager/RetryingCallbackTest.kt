/*
 * Drives a RetryingCallback against a mock HTTP server, one queued response per attempt. The tests
 * check what its delegate hears under each RetryPolicy. Under PER_ATTEMPT, every attempt's failure
 * or status is passed on. Under ON_COMPLETION, only the final success, or one summary failure once
 * the attempts run out, is passed on. The delegate records into a blocking queue that the test
 * thread reads with timeouts.
 */
package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.DiagnosticsHost
import com.unity3d.mediation.tracking.EventTracker2
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RetryingCallbackTest {
    private val host = DiagnosticsHost()
    /**
     * Filled from the HTTP callback threads and drained by the test thread, so the outcomes are
     * read in the order they arrived.
     */
    private val heard = LinkedBlockingQueue<String>()
    private val delegate = object : EventTracker2.ResultListener {
        override fun onFailure(e: Exception) {
            // A failure adds two entries, a marker and then its message, so tests read failures as
            // pairs.
            heard += "failure"
            heard += e.message!!
        }

        override fun onResponse(response: Response) {
            heard += "${response.code}"
        }
    }

    @After
    fun closeHost() = host.close()

    private fun send(maxAttempts: Int, retryPolicy: RetryPolicy, vararg responses: MockResponse) {
        // MockWebServer serves queued responses first in, first out, so the order of the arguments
        // is the order of the attempts.
        responses.forEach { host.server.enqueue(it) }
        host.request(RetryingCallback(RetryManager(maxAttempts, 10), host.request, "config", delegate, retryPolicy, 1))
    }

    /**
     * Yields null after two seconds, so a callback that never comes fails the assertion instead of
     * hanging the test.
     */
    private fun next() = heard.poll(2, TimeUnit.SECONDS)

    @Test
    fun perAttemptTellsEachFailureThenTheSuccess() {
        // Three attempts: a dropped connection, then a 503, then a default 200.
        send(3, RetryPolicy.PER_ATTEMPT,
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START), MockResponse().setResponseCode(503), MockResponse())

        assertEquals("failure", next())
        // Skips the failure's message, whose text comes from the I/O error.
        next()
        // Under PER_ATTEMPT, the 503 reaches the delegate as a response before the final 200.
        assertEquals(listOf("503", "200"), listOf(next(), next()))
    }

    @Test
    fun onCompletionTellsOnlyTheOutcome() {
        send(3, RetryPolicy.ON_COMPLETION, MockResponse().setResponseCode(503), MockResponse())

        assertEquals("200", next())
        // A short extra wait shows that nothing follows the single outcome.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun onCompletionTellsOneFailureWithTheLastStatusOnceTheTriesRunOut() {
        send(2, RetryPolicy.ON_COMPLETION,
            MockResponse().setResponseCode(503), MockResponse().setStatus("HTTP/1.1 500 Broken"))

        // The summary combines the name "config", the maxAttempts of 2, and the last status, 500
        // "Broken". The earlier 503 is not reported.
        assertEquals(listOf("failure", "config failed after 2 attempts: 500 - Broken"), listOf(next(), next()))
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
    }
}
