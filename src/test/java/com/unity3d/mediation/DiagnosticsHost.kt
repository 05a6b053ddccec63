package com.unity3d.mediation

import com.unity3d.mediation.AdContext.HostUrlType
import com.unity3d.mediation.deviceinfo.DeviceInfoCollector
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.InstantiationParams
import com.unity3d.mediation.reporting.AnrReporter
import com.unity3d.mediation.reporting.UnityCrashReporter
import com.unity3d.mediation.tracking.EventTracker2
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.robolectric.RuntimeEnvironment
import java.io.Closeable
import java.util.concurrent.TimeUnit

/**
 * A MockWebServer standing in for the diagnostics host, and the reporters joined to it as a caller
 * joins them.
 */
internal class DiagnosticsHost : Closeable {
    /** Answers 200 when no other response is queued. */
    val server = MockWebServer().apply { (dispatcher as QueueDispatcher).setFailFast(MockResponse()) }
    val adContext = AdContext(mapOf(HostUrlType.DIAGNOSTICS to "http://${server.hostName}:${server.port}"))
    val gameInfo = GameInfo("game-1", "1.0.0", "installation-1")
    val params = InstantiationParams()
    val deviceInfo = DeviceInfoCollector(RuntimeEnvironment.getApplication())

    fun crashReporter() = UnityCrashReporter(adContext, gameInfo, EventTracker2(), params, deviceInfo)

    fun anrReporter() = AnrReporter(true, adContext, gameInfo, EventTracker2(), params, deviceInfo)

    /** The next event the host received, or null when none came within two seconds. */
    fun takeEvent(): DiagnosticsEvent? =
        server.takeRequest(2, TimeUnit.SECONDS)?.let { DiagnosticsEvent.parseFrom(it.body.readByteArray()) }

    override fun close() = server.shutdown()
}
