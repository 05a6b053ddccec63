package com.unity3d.mediation

import com.unity3d.mediation.AdContext.HostUrlType
import com.unity3d.mediation.deviceinfo.DeviceInfoCollector
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.InstantiationParams
import com.unity3d.mediation.reporting.AnrReporter
import com.unity3d.mediation.reporting.UnityCrashReporter
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * A MockWebServer standing in for the diagnostics host, with the reporters joined to it and a
 * request sent to it as a caller does both.
 */
internal class DiagnosticsHost : Closeable {
    /** Answers 200 when no other response is queued. */
    val server = MockWebServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse()) }
    /**
     * Built from this server's own host and port, so each DiagnosticsHost points its reporters at
     * its own server.
     */
    val adContext = AdContext(mapOf(HostUrlType.DIAGNOSTICS to "http://${server.hostName}:${server.port}"))
    val gameInfo = GameInfo("game-1", "1.0.0", "installation-1")
    val params = InstantiationParams()
    /**
     * Built from the Robolectric application, so it needs the Robolectric runner.
     */
    val deviceInfo = DeviceInfoCollector(RuntimeEnvironment.getApplication())

    /**
     * Each call builds a new reporter with its own EventTracker2 and client.
     */
    fun crashReporter() = UnityCrashReporter(adContext, gameInfo, EventTracker2(), params, deviceInfo)

    fun anrReporter(enabled: Boolean = true) = AnrReporter(enabled, adContext, gameInfo, EventTracker2(), params, deviceInfo)

    /** The next event posted to the diagnostic endpoint, or null when none came within two seconds. */
    fun takeEvent(): DiagnosticsEvent? = server.takeRequest(2, TimeUnit.SECONDS)?.let {
        // takeRequest returns the next request of any kind, so a pending /api/v1/config call here
        // fails this assertion.
        assertEquals("/api/v2/diagnostic", it.path)
        // The body is parsed as protobuf, the type EventTracker2 posts.
        DiagnosticsEvent.parseFrom(it.body.readByteArray())
    }

    /**
     * A client of its own, apart from the reporters' EventTracker2 clients.
     */
    private val client = OkHttpClient()

    /** Sends a request to the host, as a caller does, and hands its outcome to the listener. */
    val request: (EventTracker2.ResultListener) -> Unit = { listener ->
        client.newCall(Request.Builder().url(server.url("/api/v1/config")).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = listener.onFailure(e)

            // use closes the response once the listener returns, so the listener must read the
            // body inside onResponse.
            override fun onResponse(call: Call, response: Response) = response.use { listener.onResponse(it) }
        })
    }

    /**
     * Requests sent after shutdown fail to connect.
     */
    override fun close() = server.shutdown()
}
