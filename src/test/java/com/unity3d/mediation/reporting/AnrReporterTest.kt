/*
 * Tests AnrReporter joined to a DiagnosticsHost: the JSON thread list it builds, the events it
 * posts, and silence when disabled.
 */
package com.unity3d.mediation.reporting

import android.os.Looper
import com.unity3d.mediation.DiagnosticsHost
import com.unity3d.mediation.executorservice.MediationThreadFactory
import com.unity3d.mediation.tracking.v2.proto.EventType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AnrReporterTest {
    private val host = DiagnosticsHost()

    /**
     * Shuts the server after each test, since each test gets its own host.
     */
    @After
    fun closeHost() = host.close()

    @Test
    fun theTraceListsTheMainThreadFirstAndKeepsOnlyMediationThreadTraces() {
        val release = CountDownLatch(1)
        val mediationThread = MediationThreadFactory().newThread { release.await() }.apply { start() }
        // Both threads block on the latch, so they are alive when the trace is built; the
        // count-down afterwards lets them end.
        val otherThread = Thread({ release.await() }, "other-thread").apply { start() }

        val threads = JSONObject(host.anrReporter().buildAnrTraceJson()).getJSONArray("threadList")
        release.countDown()
        val byName = (0 until threads.length()).map { threads.getJSONObject(it) }.associateBy { it.getString("threadName") }

        // The main looper's thread comes first and carries a trace.
        assertEquals(Looper.getMainLooper().thread.name, threads.getJSONObject(0).getString("threadName"))
        assertTrue(threads.getJSONObject(0).getJSONArray("trace").length() > 0)
        assertTrue(byName.getValue(mediationThread.name).getJSONArray("trace").length() > 0)
        // A thread not named by MediationThreadFactory is listed but with an empty trace.
        assertEquals(0, byName.getValue(otherThread.name).getJSONArray("trace").length())
    }

    @Test
    fun anEventCarriesItsTypeAndTagsAndNoTagsForAnEmptyMap() {
        host.anrReporter().sendAnrEvent(EventType.EVENT_TYPE_ANR_REPORT_SENT, mapOf("trace" to "{}"))
        val event = host.takeEvent()!!
        assertEquals(EventType.EVENT_TYPE_ANR_REPORT_SENT, event.eventType)
        // The tag map arrives unchanged as the event's string tags.
        assertEquals(mapOf("trace" to "{}"), event.stringTagsMap)

        host.anrReporter().sendAnrEvent(EventType.EVENT_TYPE_ANR_DETECTED, mapOf())
        // An empty map posts an event with no tags rather than no event at all.
        assertTrue(host.takeEvent()!!.stringTagsMap.isEmpty())
    }

    @Test
    fun aDisabledReporterSendsNothing() {
        host.anrReporter(enabled = false).sendAnrEvent(EventType.EVENT_TYPE_ANR_DETECTED, mapOf("trace" to "{}"))
        // takeEvent gives up after two seconds and returns null.
        assertNull(host.takeEvent())
    }
}
