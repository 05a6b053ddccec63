/*
 * Checks that a reported throwable reaches the test host as one execution-crash event carrying its
 * message, a stack trace, the session id and the installation id. It also checks that a missing
 * message is sent as "N/A", that an SdkException posts nothing, and that reporting without a
 * reachable host throws nothing. JUnit makes a new instance for each test, so each test gets its
 * own host.
 */
package com.unity3d.mediation.reporting

import com.unity3d.mediation.AdContext
import com.unity3d.mediation.DiagnosticsHost
import com.unity3d.mediation.exceptions.SdkException
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.v2.proto.EventType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityCrashReporterTest {
    private val host = DiagnosticsHost()

    /**
     * Runs after every test, so the host made for that test's instance is released even when an
     * assertion fails.
     */
    @After
    fun closeHost() = host.close()

    @Test
    fun aCrashIsPostedWithItsMessageTraceSessionAndInstallation() {
        host.crashReporter().reportCrash(IllegalStateException("boom"))

        val event = host.takeEvent()!!
        assertEquals(EventType.EVENT_TYPE_EXECUTION_CRASH, event.eventType)
        assertEquals("boom", event.stringTagsMap["THROWABLE_MSG"])
        // The throwable is created inside this method, so its stack trace must name this method.
        assertTrue(event.stringTagsMap["THROWABLE_STACK_TRACE"]!!.contains("aCrashIsPostedWithItsMessageTraceSessionAndInstallation"))
        assertEquals(host.params.session.sessionId, event.sessionId)
        assertEquals("installation-1", event.installationId)
    }

    @Test
    fun anEmptyMessageGoesAsNotAvailable() {
        // The message of RuntimeException() is null, and the reporter tags that as "N/A".
        host.crashReporter().reportCrash(RuntimeException())

        assertEquals("N/A", host.takeEvent()!!.stringTagsMap["THROWABLE_MSG"])
    }

    @Test
    fun anSdkExceptionIsNotReported() {
        host.crashReporter().reportCrash(SdkException("internal"))

        // A null here means no event reached the host.
        assertNull(host.takeEvent())
    }

    @Test
    fun aHostThatCannotBeReachedThrowsNothing() {
        // This reporter gets an empty AdContext and its own EventTracker2 instead of the host's
        // tracker. The test passes only if reportCrash returns without throwing.
        UnityCrashReporter(AdContext(mapOf()), host.gameInfo, EventTracker2(), host.params, host.deviceInfo)
            .reportCrash(IllegalStateException("no host"))
        // Once the mock server is shut down, this report cannot be delivered, and again no
        // exception may escape.
        host.server.shutdown()
        host.crashReporter().reportCrash(IllegalStateException("host down"))
    }
}
